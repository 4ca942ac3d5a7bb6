// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo:pickerview): a one-level list
// of the items (shown by toString); Ok reports the checked index.
package com.bigkoo.pickerview.view;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private List<T> items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    // Only the first level is offered; the callers pass null for the other two.
    public void setPicker(List<T> options1Items, List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        items = options1Items;
    }

    public void show() {
        final ListView list = new ListView(options.context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<T>(options.context,
                android.R.layout.simple_list_item_single_choice, items));
        list.setItemChecked(0, true);
        showDialog(list, (dialog, which) ->
                options.optionsSelectListener.onOptionsSelect(list.getCheckedItemPosition(), 0, 0, list));
    }
}

// Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator): a view laid
// over the whole title row that marks the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    void onTitleSelected(View title);
}

/*
 * Registers a new account from an email, a full name, an optional phone number and a time zone
 * chosen from a picker. register checks the fields in order and stops at the first failure with a
 * toast. It then calls UserBean.register with the id of the selected time zone. The time zone list
 * is loaded once in onCreate, and the picker writes its choice to selectedTimeZone and to the time
 * zone field. No password is collected on this screen.
 */
package com.dradania.dvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradania.dvideo.BaseActivity;
import com.dradania.dvideo.R;
import com.dradania.dvideo.bean.TimeZoneBean;
import com.dradania.dvideo.bean.UserBean;
import com.dradania.dvideo.http.HttpResult;
import com.dradania.dvideo.http.ResponseCallback;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.List;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null until the picker returns a valid index; register will not continue while it is
     * null.
     */
    private TimeZoneBean selectedTimeZone = null; // 选择的时区

    private List<TimeZoneBean> timeZones; // 时区列表

    /**
     * Held as an instance because register is called on an object here, while login uses static
     * UserBean calls.
     */
    private UserBean userBean = new UserBean(); // 用户信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // 注册按钮
        findViewById(R.id.btn_register).setOnClickListener(this);

        // 退出按钮
        findViewById(R.id.btn_Exit).setOnClickListener(this);

        // 服务条款
        findViewById(R.id.btn_showhtml).setOnClickListener(this);

        // 时区
        findViewById(R.id.timeZoneLayout).setOnClickListener(this);
        findViewById(R.id.edit_timeZone).setOnKeyListener(null);

        // 服务条款 设置超链接文本颜色
        ((Button) findViewById(R.id.btn_showhtml)).setText(Html.fromHtml("You have agreed to <font color='#00a3e1'>Terms and Conditions</font> if you login"));

        // Loaded once; the index the picker returns is a position in this list.
        timeZones = TimeZoneBean.getTimeZone();
    }

    /**
     * 注册用户
     */
    private void register() {
        String email = ((EditText) findViewById(R.id.edit_email)).getText().toString().trim();

        if (email.length() <= 0) {
            // 邮箱为空 提示
            Toast.makeText(this, R.string.null_email_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        if (!emailPattern.matcher(email.trim()).matches()) {
            // 不是标准邮箱格式
            Toast.makeText(this, R.string.error_email_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        String fullName = ((EditText) findViewById(R.id.edit_fullName)).getText().toString().trim();
        if (fullName.length() <= 0) {
            // 全名为空 提示
            Toast.makeText(this, R.string.null_fullname_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneNumber = ((EditText) findViewById(R.id.edit_phoneNumber)).getText().toString().trim();
        // An empty phone number is allowed and is sent as an empty string; a non-empty one must be
        // exactly 10 characters and must not start with 1, so 2025550123 passes while 1202555012
        // fails.
        if (phoneNumber.length() <= 0) {
            // 电话号码可以为空
            phoneNumber = "";
        } else {
            if (phoneNumber.length() != 10) {
                Toast.makeText(this, R.string.null_phonenumber_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            if (phoneNumber.charAt(0) == '1') {
                Toast.makeText(this, R.string.null_phonenumber_msg, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (selectedTimeZone == null) {
            // 时区为空 提示
            Toast.makeText(this, R.string.null_timezone_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();

        // Sends the time zone's id, not the name shown in the field.
        userBean.register(email, fullName, phoneNumber, selectedTimeZone.id, new ResponseCallback() {
            @Override
            public void onResponse(HttpResult res) {
                hideLoading();

                // Code 1 shows the server message for longer and closes the screen; code 2 shows
                // it and stays open; any other code only hides the loader.
                if (res.code == 1) {
                    Toast.makeText(RegisterActivity.this, res.message, Toast.LENGTH_LONG).show();
                    finish();
                } else if (res.code == 2) {
                    Toast.makeText(RegisterActivity.this, res.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 弹出 选择时区 弹框
     */
    private void showTimeZonePicker() {
        PickerOptions pickerOptions = new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS);
        pickerOptions.context = this;

        pickerOptions.optionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // An index outside the list is ignored, and the previous selection is kept.
                if (options1 < 0 || options1 >= timeZones.size()) {
                    return;
                }

                selectedTimeZone = timeZones.get(options1);
                ((EditText) findViewById(R.id.edit_timeZone)).setText(selectedTimeZone.name);
            }
        };

        // 确认文本样式
        pickerOptions.textColorConfirm = getResources().getColor(R.color.B1);
        pickerOptions.textContentConfirm = "  Ok  ";
        // 取消文本样式
        pickerOptions.textColorCancel = getResources().getColor(R.color.B1);
        pickerOptions.textContentCancel = "Cancel";
        // 标题
        pickerOptions.textColorTitle = getResources().getColor(R.color.C1);
        pickerOptions.textContentTitle = "Select Time Zone";

        OptionsPickerView<TimeZoneBean> pickerView = new OptionsPickerView<>(pickerOptions);
        // Only one column is used; the second and third option lists are null.
        pickerView.setPicker(timeZones, null, null);
        pickerView.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // 注册按钮
                register();
                break;
            case R.id.btn_Exit:
                // 退出按钮
                finish();
                break;
            case R.id.btn_showhtml:
            {
                // 服务条款
                Intent intent = new Intent();
                intent.setClass(this, WebActivity.class);
                intent.putExtra("title", "AGREEMENT");
                intent.putExtra("url", "https://www.company.example/pages/end-user-agreement");
                startActivity(intent);
            }
            break;
            // The time zone row opens the picker, and the chosen name is then written into the
            // edit_timeZone field.
            case R.id.timeZoneLayout:
                // 时区
                showTimeZonePicker();
                break;
        }
    }
}

/*
 * Password helpers. password hashes a string through Texts.md5 with the first argument false.
 * bindPasswordVisible makes a checkbox toggle an EditText between plain and masked text.
 */
package com.baidu.classroom.usercenter.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evrira.doyao.common.util.Texts;

public class Passwords {

    public static String password(String password) {
        return Texts.md5(false, password);
    }

    /**
     * 明密文切换
     *
     * @param cb 切换用的复选框
     * @param et 密码输入框
     */
    public static void bindPasswordVisible(CheckBox cb, final EditText et) {
        // Fires only on a change of checked state, so the field's initial masking must already
        // match the checkbox when bound. Checked shows the text and unchecked masks it; both
        // branches then put the cursor after the last character.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et.setTransformationMethod(new HideReturnsTransformationMethod());
                    et.setSelection(et.getText().length());
                } else {
                    et.setTransformationMethod(new PasswordTransformationMethod());
                    et.setSelection(et.getText().length());
                }
            }
        });
    }
}

/*
 * Shows a dialog where the user types the old password and the new one twice, then sends the
 * change to the server. Save first runs validate, which copies the three fields into strings; with
 * no network a settings prompt opens, and while an offline sync is running the click does nothing.
 * Otherwise the stored token is checked through getAuthenticated: a valid token leads straight to
 * changePassword, while a refusal or failure goes to renewCode, which retries changePassword once
 * or asks the user to log in again. Server and network errors are shown on the old-password field,
 * and only a successful change closes the dialog.
 */
package com.bradebex.cpimanager.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.LoginActivity;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.model.LoginModel;
import com.bradebex.cpimanager.model.ResponLoginModel;
import com.bradebex.cpimanager.syn.SyncDataOffline;
import com.bradebex.cpimanager.util.CommonUtil;
import com.bradebex.cpimanager.webservice.LoginService;
import com.bradebex.cpimanager.webservice.WebServiceFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the click listener for its own Save and Cancel buttons; all state lives in the fields
 * below and is used from Retrofit callbacks after the click returns.
 */
public class ChangePassFragment extends DialogFragment implements View.OnClickListener {
    private Context context;
    private EditText oldPass;
    private EditText newPass;
    private EditText newPassRe;

    /**
     * Snapshots taken by validate; changePassword sends these rather than the live field text, so
     * they must be filled first, including when changePassword runs later from renewCode.
     */
    private String oldPassStr = "";
    private String newPassStr = "";
    private String newPassReStr = "";

    private Button ibCancel;
    private Button ibSave;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field because the callbacks and helper dialogs use it after this method
        // returns.
        context = getActivity();
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View viewDialog = factory.inflate(R.layout.change_pass, null);

        // Find view
        findView(viewDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewDialog);
        Dialog dialog = builder.create();
        // A tap outside closes the dialog without sending anything, just like Cancel.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Wires both buttons to onClick and keeps the three password fields; it runs in
     * onCreateDialog, so these views exist before any click reaches validate.
     */
    private void findView(View view){
        // Button
        ibSave = (Button) view.findViewById(R.id.ibSave);
        ibSave.setOnClickListener(this);
        ibCancel = (Button) view.findViewById(R.id.ibCancel);
        ibCancel.setOnClickListener(this);

        // EditView
        this.oldPass = (EditText) view.findViewById(R.id.old_pass);
        this.newPass = (EditText) view.findViewById(R.id.new_pass);
        this.newPassRe = (EditText) view.findViewById(R.id.new_pass_re);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCancel:
                dismiss();
                break;
            case R.id.ibSave:
                if (validate()){
                    // Offline: only the settings prompt appears, nothing is sent and the password
                    // dialog stays open.
                    if (!CommonUtil.isNetworkAvailable(context)) {
                        showDialogNetwork();
                    } else if (CommonUtil.isNetworkAvailable(context) && !SyncDataOffline.isProcess){
                        LoginService loginService = WebServiceFactory.createLoginService(
                                GlobalApplication.getSessionManager().getTokenCode(context), context);
                        // A false result and a transport failure are handled the same way: both
                        // try to renew the token rather than report an error.
                        loginService.getAuthenticated(new Callback<ResponLoginModel<LoginModel>>() {
                            @Override
                            public void success(ResponLoginModel<LoginModel> responLoginModel, Response response) {
                                boolean success = responLoginModel.isSuccess();
                                if (success) {
                                    changePassword();
                                } else {
                                    renewCode();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                renewCode();
                            }
                        });

                    }
                }
                break;

        }
    }
    /**
     * Returns true only when all three fields are non-empty and the two new entries match,
     * flagging every bad field rather than stopping at the first. Example: old empty, new "a",
     * repeat "b" gives a required error on the old field and a mismatch error on the repeat, and
     * focus goes to the repeat, the last one flagged.
     */
    private boolean validate(){
        // Store values at the time of the change password attempt.
        oldPassStr = oldPass.getText().toString();
        newPassStr = newPass.getText().toString();
        newPassReStr = newPassRe.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check that all fields are filled in.
        if (TextUtils.isEmpty(oldPassStr)) {
            oldPass.setError(getString(R.string.error_field_required));
            focusView = oldPass;
            cancel = true;
        }

        if (TextUtils.isEmpty(newPassStr)) {
            newPass.setError(getString(R.string.error_field_required));
            focusView = newPass;
            cancel = true;
        }
        if (TextUtils.isEmpty(newPassReStr)) {
            newPassRe.setError(getString(R.string.error_field_required));
            focusView = newPassRe;
            cancel = true;
        }
        // Check that the repeated new password matches.
        if (!TextUtils.isEmpty(newPassStr) && !TextUtils.isEmpty(newPassReStr)
                && !newPassStr.equals(newPassReStr)) {
            newPassRe.setError(getString(R.string.pass_re_invalid));
            focusView = newPassRe;
            cancel = true;
        }
        if (cancel) {
            // There was an error; focus the last form field with an error.
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }

    }
    /**
     * Sends the saved old and new passwords through a service built from the token currently in
     * the session manager, with an empty captcha. Success shows a toast and closes the dialog; a
     * server refusal shows its first message, if there is one, on the old-password field; a
     * transport failure shows the generic network error there.
     */
    private void changePassword(){
        LoginService  loginService = WebServiceFactory.createLoginServiceChangePassword(GlobalApplication.getSessionManager().getTokenCode(context),
                oldPassStr, newPassStr, context);
        String captcha = "";
        loginService.changePassword(captcha, new Callback<ResponLoginModel<Boolean>>() {
            @Override
            public void success(ResponLoginModel<Boolean> responLoginModel, Response response) {
                boolean success = responLoginModel.isSuccess();
                if (success){
                    Toast.makeText(context, "Đổi mật khẩu thành công", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    // With an empty message list the dialog stays open and no error appears.
                    if (responLoginModel.getParam().getMessages().size() > 0){
                        oldPass.setError(responLoginModel.getParam().getMessages().get(0));
                        oldPass.requestFocus();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // String.valueOf turns a null error message into the text "null" for the log.
                Log.v("CPI", String.valueOf(error.getMessage()));
                oldPass.setError(getString(R.string.error_network));
                oldPass.requestFocus();
            }
        });
    }
    /**
     * Offers to open the system settings screen; nothing here closes the password dialog behind
     * it.
     */
    private void showDialogNetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Thông báo");
        builder.setMessage("Bạn cần kết nối wifi hoặc 3G để truy cập dịch vụ");
        builder.setPositiveButton("Thiết lập", new DialogInterface.OnClickListener() {
            /**
             * điều hướng tới trang settings
             */
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Reached when renewing the token fails. OK closes the password dialog, empties both stored
     * codes and opens LoginActivity; Cancel closes only this prompt and leaves the password dialog
     * open.
     */
    private void showDialogExpireTime(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Thông báo");
        builder.setMessage("Phiên làm việc đã hết hiệu lực, vui lòng đăng nhập lại.");
        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // Both codes are emptied before the login screen opens, ending the stored session.
                GlobalApplication.getSessionManager().setTokenCode("", context);
                GlobalApplication.getSessionManager().setRenewCode("", context);
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Trades the stored renew code for a new session through renew; on success it calls
     * changePassword, which reads the token again from the session manager. changePassword never
     * calls renewCode, so there is no loop: a second failure is reported as a server or network
     * error, while a refused or failed renewal shows the session-expired prompt.
     */
    private void renewCode(){
        LoginService  loginService = WebServiceFactory.createLoginServiceRenewCode(
                GlobalApplication.getSessionManager().getRenewCode(context), context);
        loginService.renew(new Callback<ResponLoginModel<LoginModel>>() {
            @Override
            public void success(ResponLoginModel<LoginModel> responLoginModel, Response response) {
                boolean success = responLoginModel.isSuccess();
                if (success){
                    Log.v("CPI", "RENEW TOKEN SUCCESS");
                    changePassword();
                } else {
                    Log.v("CPI", "RENEW TOKEN FALSE");
                    showDialogExpireTime();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.v("CPI", "RENEW TOKEN FAIL");
                showDialogExpireTime();
            }
        });
    }

}

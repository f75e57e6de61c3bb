/*
 * Shows a survey form in a dialog and posts the answers to the business web service. Pressing Save
 * first checks for a network and then confirms the stored token through the login service. If the
 * token check fails, renewCode obtains a new token and posts, or asks the user to log in again.
 * postSurvey reads every control into the answer fields, builds a CpiSurvey and sends it, closing
 * the dialog only when the server reports success. Cancel just dismisses.
 */
package com.bradebex.cpimanager.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.LoginActivity;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.entity.CpiSurvey;
import com.bradebex.cpimanager.model.BodyModel;
import com.bradebex.cpimanager.model.LoginModel;
import com.bradebex.cpimanager.model.PostResponModel;
import com.bradebex.cpimanager.model.ResponLoginModel;
import com.bradebex.cpimanager.syn.SyncDataOffline;
import com.bradebex.cpimanager.util.CommonUtil;
import com.bradebex.cpimanager.webservice.BusinessService;
import com.bradebex.cpimanager.webservice.LoginService;
import com.bradebex.cpimanager.webservice.WebServiceFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SurverFragment extends DialogFragment implements View.OnClickListener {
    private Context context;
    private Button ibSave;
    private Button ibCancel;
    private RadioButton answer1Yes;
    private RadioButton answer1No;
    private RadioButton answer2Yes;
    private RadioButton answer2No;
    private CheckBox answer3a;
    private CheckBox answer3b;
    private CheckBox answer3c;
    private CheckBox answer3d;
    private CheckBox answer3e;
    private EditText answer3eText;
    private RadioButton answer4Yes;
    private RadioButton answer4No;
    private EditText answer5Text;
    private RadioButton answer6a;
    private RadioButton answer6b;
    private RadioButton answer6c;
    private RadioButton answer7a;
    private RadioButton answer7b;
    private RadioButton answer7c;
    private EditText answer8Text;
    /**
     * Answer fields start as empty strings and are filled in postSurvey; they live on the
     * instance, so their values carry over between Save attempts on the same dialog.
     */
    private String answer1 = "";
    private String answer2 = "";
    private String answer3 = "";
    private String answer4 = "";
    private String answer5 = "";
    private String answer6 = "";
    private String answer7 = "";
    private String answer8 = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored once here; every later dialog, toast and service call in this class uses this
        // context.
        context = getActivity();
        View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.survey, null);
        findView(viewDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewDialog);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Click listeners go only on Save and Cancel; the other controls are read only when the survey
     * is posted.
     */
    private void findView(View view) {
        ibSave = (Button) view.findViewById(R.id.ibSave);
        ibSave.setOnClickListener(this);
        ibCancel = (Button) view.findViewById(R.id.ibCancel);
        ibCancel.setOnClickListener(this);
        answer1Yes = (RadioButton) view.findViewById(R.id.answer1Yes);
        answer1No = (RadioButton) view.findViewById(R.id.answer1No);
        answer2Yes = (RadioButton) view.findViewById(R.id.answer2Yes);
        answer2No = (RadioButton) view.findViewById(R.id.answer2No);
        answer3a = (CheckBox) view.findViewById(R.id.answer3a);
        answer3b = (CheckBox) view.findViewById(R.id.answer3b);
        answer3c = (CheckBox) view.findViewById(R.id.answer3c);
        answer3d = (CheckBox) view.findViewById(R.id.answer3d);
        answer3e = (CheckBox) view.findViewById(R.id.answer3e);
        answer3eText = (EditText) view.findViewById(R.id.answer3eText);
        answer4Yes = (RadioButton) view.findViewById(R.id.answer4Yes);
        answer4No = (RadioButton) view.findViewById(R.id.answer4No);
        answer5Text = (EditText) view.findViewById(R.id.answer5Text);
        answer6a = (RadioButton) view.findViewById(R.id.answer6a);
        answer6b = (RadioButton) view.findViewById(R.id.answer6b);
        answer6c = (RadioButton) view.findViewById(R.id.answer6c);
        answer7a = (RadioButton) view.findViewById(R.id.answer7a);
        answer7b = (RadioButton) view.findViewById(R.id.answer7b);
        answer7c = (RadioButton) view.findViewById(R.id.answer7c);
        answer8Text = (EditText) view.findViewById(R.id.answer8Text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCancel:
                dismiss();
                break;
            case R.id.ibSave:
                // With no connection the settings prompt is shown and nothing is sent.
                if (!CommonUtil.isNetworkAvailable(context)) {
                    showDialogNetwork();
                    return;
                }
                // While SyncDataOffline.isProcess is true a Save click does nothing, so a survey
                // is never sent during an offline data sync.
                if (CommonUtil.isNetworkAvailable(context) && SyncDataOffline.isProcess == false) {
                    String tokenCode = GlobalApplication.getSessionManager().getTokenCode(context);
                    LoginService loginService = WebServiceFactory.createLoginService(tokenCode, context);
                    // The current token is checked first; a rejected token or a failed call both
                    // go to renewCode, which either posts with a fresh token or prompts the user
                    // to log in again.
                    loginService.getAuthenticated(new Callback<ResponLoginModel<LoginModel>>() {
                        @Override
                        public void success(ResponLoginModel<LoginModel> responLoginModel, Response response) {
                            boolean isSuccess = responLoginModel.isSuccess();
                            if (isSuccess) {
                                postSurvey();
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
                break;
        }
    }

    private void postSurvey() {
        // For each yes/no pair the label of the checked button becomes the answer; if neither is
        // checked, the value from an earlier attempt, or the initial empty string, stays.
        if (answer1Yes.isChecked()) {
            answer1 = answer1Yes.getText().toString();
        }
        if (answer1No.isChecked()) {
            answer1 = answer1No.getText().toString();
        }

        if (answer2Yes.isChecked()) {
            answer2 = answer2Yes.getText().toString();
        }

        if (answer2No.isChecked()) {
            answer2 = answer2No.getText().toString();
        }

        // Reset because answer3 is built by appending; without the reset, a second Save would
        // repeat the earlier choices. Example: with 3a and 3c checked and "other" typed into the
        // text box, answer3 becomes "<3a label>\n<3c label>\nother".
        answer3 = "";
        if (answer3a.isChecked()) {
            answer3 += answer3a.getText().toString() + "\n";
        }

        if (answer3b.isChecked()) {
            answer3 += answer3b.getText().toString() + "\n";
        }

        if (answer3c.isChecked()) {
            answer3 += answer3c.getText().toString() + "\n";
        }

        if (answer3d.isChecked()) {
            answer3 += answer3d.getText().toString() + "\n";
        }

        // The answer3e checkbox itself is not read; any non-empty typed text is appended, with no
        // newline after it.
        if (!TextUtils.isEmpty(answer3eText.getText().toString())) {
            answer3 += answer3eText.getText().toString();
        }

        if (answer4Yes.isChecked()) {
            answer4 = answer4Yes.getText().toString();
        }

        if (answer4No.isChecked()) {
            answer4 = answer4No.getText().toString();
        }

        // Empty text leaves the previous value of answer5 in place; answer8 below follows the same
        // rule.
        if (!TextUtils.isEmpty(answer5Text.getText().toString())) {
            answer5 = answer5Text.getText().toString();
        }

        // For three-way choices, the last checked button in a, b, c order sets the answer.
        if (answer6a.isChecked()) {
            answer6 = answer6a.getText().toString();
        }

        if (answer6b.isChecked()) {
            answer6 = answer6b.getText().toString();
        }

        if (answer6c.isChecked()) {
            answer6 = answer6c.getText().toString();
        }

        if (answer7a.isChecked()) {
            answer7 = answer7a.getText().toString();
        }

        if (answer7b.isChecked()) {
            answer7 = answer7b.getText().toString();
        }

        if (answer7c.isChecked()) {
            answer7 = answer7c.getText().toString();
        }

        if (!TextUtils.isEmpty(answer8Text.getText().toString())) {
            answer8 = answer8Text.getText().toString();
        }

        // Every answer is copied into a new CpiSurvey on each call, so a retry always sends the
        // controls' current state.
        CpiSurvey cpiSurvey = new CpiSurvey();
        cpiSurvey.setAnswer1(answer1);
        cpiSurvey.setAnswer2(answer2);
        cpiSurvey.setAnswer3(answer3);
        cpiSurvey.setAnswer4(answer4);
        cpiSurvey.setAnswer5(answer5);
        cpiSurvey.setAnswer6(answer6);
        cpiSurvey.setAnswer7(answer7);
        cpiSurvey.setAnswer8(answer8);


        String tokenCode = GlobalApplication.getSessionManager().getTokenCode(context);
        BusinessService businessService = WebServiceFactory.createBusinessService(tokenCode, context);
        // The survey is wrapped in a BodyModel; if the server rejects it or the call fails, the
        // dialog stays open so the user can press Save again.
        businessService.createSurvey(new BodyModel<CpiSurvey>(cpiSurvey), new Callback<PostResponModel<CpiSurvey>>() {
            @Override
            public void success(PostResponModel<CpiSurvey> responModel, Response response) {
                if (responModel.isSuccess()) {
                    Toast.makeText(context, "Gửi dữ liệu khảo sát thành công", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(context, "Gửi dữ liệu khảo sát không thành công", Toast.LENGTH_SHORT).show();
                    // Logs the first message the server returned, or "POST FALSE" when the message
                    // list is empty.
                    Log.v("CPI", responModel.getParam().getMessages().size() > 0 ? responModel.getParam().getMessages().get(0) : "POST FALSE");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "Gửi dữ liệu khảo sát không thành công", Toast.LENGTH_SHORT).show();
                Log.v("CPI SURVEY", String.valueOf(error.getMessage()));
            }
        });
    }

    private void showDialogNetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Thông báo");
        builder.setMessage("Bạn cần kết nối wifi hoặc 3G để truy cập dịch vụ");
        // The positive button opens the system settings screen so the user can turn on a
        // connection; the dialog offers no other button.
        builder.setPositiveButton("Thiết lập", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Reached only from renewCode, when the token cannot be renewed.
     */
    private void showDialogExpireTime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Thông báo");
        builder.setMessage("Phiên làm việc đã hết hiệu lực, vui lòng đăng nhập lại.");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // Both stored codes are cleared before LoginActivity opens, so the next login
                // starts without the expired session.
                GlobalApplication.getSessionManager().setTokenCode("", context);
                GlobalApplication.getSessionManager().setRenewCode("", context);
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes only this prompt; the survey dialog stays open with its answers.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void renewCode() {
        // The stored renew code is used to request a new token; on success postSurvey is called
        // directly, without running the token check again.
        String renewCode = GlobalApplication.getSessionManager().getRenewCode(context);
        LoginService loginService = WebServiceFactory.createLoginServiceRenewCode(renewCode, context);
        loginService.renew(new Callback<ResponLoginModel<LoginModel>>() {
            @Override
            public void success(ResponLoginModel<LoginModel> responLoginModel, Response response) {
                boolean isSuccess = responLoginModel.isSuccess();
                if (isSuccess) {
                    Log.v("CPI", "RENEW TOKEN SUCCESS");
                    postSurvey();
                } else {
                    Log.v("CPI", "RENEW TOKEN FALSE");
                    // A rejected renewal and a failed call (next method) both end in the same
                    // login prompt.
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

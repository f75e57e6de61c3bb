/*
 * Lets the user edit the two server addresses, prefilled from the session manager, and save them.
 * Save runs validate, which copies both fields into acsUrl and cpiUrl and rejects any empty one;
 * only then does configServer store the addresses and empty the local tables, after which a toast
 * shows and the dialog closes. Cancel or a tap outside closes it with nothing saved or deleted.
 */
package com.bradebex.cpimanager.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.dao.BaseDao;
import com.bradebex.cpimanager.entity.CpiArea;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEmonthStt;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiEnquiryStt;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiItemEmonth;
import com.bradebex.cpimanager.entity.CpiItemProvince;
import com.bradebex.cpimanager.entity.CpiObservion;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPeriodStt;
import com.bradebex.cpimanager.entity.CpiPeriodType;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiPlaceGroup;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiRequest;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiUnit;
import com.bradebex.cpimanager.entity.CpiUnitConvert;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.entity.CpiUserPlace;
import com.bradebex.cpimanager.entity.CpiUserProvince;
import com.bradebex.cpimanager.entity.HistorySyn;
import com.bradebex.cpimanager.entity.LogSyn;

public class ConfigServerFragment extends DialogFragment implements View.OnClickListener {
    private EditText acs;
    private EditText cpi;
    private Context context;
    private Button ibCancel;
    private Button ibSave;
    /**
     * Filled by validate and read by configServer, so validate must run before configServer on
     * every save.
     */
    private String acsUrl = "";
    private String cpiUrl = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept for the session manager, the DAOs and the toast, which all need a Context.
        context = getActivity();
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View viewDialog = factory.inflate(R.layout.config_server, null);

        // Find view
        findView(viewDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewDialog);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void findView(View view){
        // Button
        ibSave = (Button) view.findViewById(R.id.ibSave);
        ibSave.setOnClickListener(this);
        ibCancel = (Button) view.findViewById(R.id.ibCancel);
        ibCancel.setOnClickListener(this);
        this.acs = (EditText) view.findViewById(R.id.acs);
        this.cpi = (EditText) view.findViewById(R.id.cpi);
        // Prefilling means a save with no edits writes the same addresses back, yet still clears
        // every table in configServer.
        acs.setText(GlobalApplication.getSessionManager().getAuthUrl(context));
        cpi.setText(GlobalApplication.getSessionManager().getBusinessUrl(context));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibCancel:
                dismiss();
                break;
            case R.id.ibSave:
                // configServer runs directly in this click handler, before the toast is shown and
                // the dialog is dismissed.
                if (validate()){
                    configServer();
                    Toast.makeText(context, "Lưu thông tin " +
                            "thành công", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                break;

        }
    }
    /**
     * Checks both fields so each empty one gets its own error; when both are empty, focus goes to
     * cpi, the last one flagged.
     */
    private boolean validate(){
        // Store values at the time of the save attempt.
        acsUrl = acs.getText().toString();
        cpiUrl = cpi.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check that both server addresses are filled in.
        if (TextUtils.isEmpty(acsUrl)) {
            acs.setError(getString(R.string.error_field_required));
            focusView = acs;
            cancel = true;
        }
        if (TextUtils.isEmpty(cpiUrl)) {
            cpi.setError(getString(R.string.error_field_required));
            focusView = cpi;
            cancel = true;
        }
        // focusView is set whenever cancel is true, so requestFocus is never called on null.
        if (cancel) {
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }

    }
    /**
     * Stores both addresses first, then deletes every row of the 24 entity tables listed below,
     * one DAO each, so the local store starts empty for the new addresses. Because the addresses
     * are written first, a delete that throws leaves the new addresses saved and the later tables
     * still holding their rows.
     */
    private void configServer(){
        GlobalApplication.getSessionManager().setAuthUrl(acsUrl, context);
        GlobalApplication.getSessionManager().setBusinessUrl(cpiUrl, context);

        // Xoá dữ liệu các bảng
        BaseDao<CpiArea> cpiAreaBaseDao = new BaseDao<>(context, CpiArea.class);
        cpiAreaBaseDao.deleteAll();
        BaseDao<CpiEmonth> cpiEmonthBaseDao = new BaseDao<>(context, CpiEmonth.class);
        cpiEmonthBaseDao.deleteAll();
        BaseDao<CpiEmonthStt> cpiEmonthSttBaseDao = new BaseDao<>(context, CpiEmonthStt.class);
        cpiEmonthSttBaseDao.deleteAll();
        BaseDao<CpiEnquiry> cpiEnquiryBaseDao = new BaseDao<>(context, CpiEnquiry.class);
        cpiEnquiryBaseDao.deleteAll();
        BaseDao<CpiEnquiryStt> enquirySttBaseDao = new BaseDao<>(context, CpiEnquiryStt.class);
        enquirySttBaseDao.deleteAll();
        BaseDao<CpiItem> cpiItemBaseDao = new BaseDao<>(context, CpiItem.class);
        cpiItemBaseDao.deleteAll();
        BaseDao<CpiItemEmonth> itemEmonthBaseDao = new BaseDao<>(context, CpiItemEmonth.class);
        itemEmonthBaseDao.deleteAll();
        BaseDao<CpiItemProvince> itemProvinceBaseDao = new BaseDao<>(context, CpiItemProvince.class);
        itemProvinceBaseDao.deleteAll();
        BaseDao<CpiObservion> observionBaseDao = new BaseDao<>(context, CpiObservion.class);
        observionBaseDao.deleteAll();
        BaseDao<CpiPeriod> periodBaseDao = new BaseDao<>(context, CpiPeriod.class);
        periodBaseDao.deleteAll();
        BaseDao<CpiPeriodStt> periodSttBaseDao = new BaseDao<>(context, CpiPeriodStt.class);
        periodSttBaseDao.deleteAll();
        BaseDao<CpiPeriodType> cpiPeriodTypeBaseDao = new BaseDao<>(context, CpiPeriodType.class);
        cpiPeriodTypeBaseDao.deleteAll();
        BaseDao<CpiPlace> placeBaseDao = new BaseDao<>(context, CpiPlace.class);
        placeBaseDao.deleteAll();
        BaseDao<CpiPlaceGroup> placeGroupBaseDao = new BaseDao<>(context, CpiPlaceGroup.class);
        placeGroupBaseDao.deleteAll();
        BaseDao<CpiProvince> provinceBaseDao = new BaseDao<>(context, CpiProvince.class);
        provinceBaseDao.deleteAll();
        BaseDao<CpiRequest> requestBaseDao = new BaseDao<>(context, CpiRequest.class);
        requestBaseDao.deleteAll();
        BaseDao<CpiResult> resultBaseDao = new BaseDao<>(context, CpiResult.class);
        resultBaseDao.deleteAll();
        BaseDao<CpiUnit> unitBaseDao = new BaseDao<>(context, CpiUnit.class);
        unitBaseDao.deleteAll();
        BaseDao<CpiUnitConvert> unitConvertBaseDao = new BaseDao<>(context, CpiUnitConvert.class);
        unitConvertBaseDao.deleteAll();
        BaseDao<CpiUserPlace> cpiUserPlaceBaseDao = new BaseDao<>(context, CpiUserPlace.class);
        cpiUserPlaceBaseDao.deleteAll();
        BaseDao<CpiUserProvince> cpiUserProvinceBaseDao = new BaseDao<>(context, CpiUserProvince.class);
        cpiUserProvinceBaseDao.deleteAll();
        // HistorySyn and LogSyn rows are removed as well, not only the business tables.
        BaseDao<HistorySyn> historySynBaseDao = new BaseDao<>(context, HistorySyn.class);
        historySynBaseDao.deleteAll();
        BaseDao<LogSyn> logSynBaseDao = new BaseDao<>(context, LogSyn.class);
        logSynBaseDao.deleteAll();
        // A new entity table needs its own BaseDao and deleteAll here, or its rows survive a
        // change of server.
        BaseDao<CpiUnitObservation> cpiUnitObservationBaseDao = new BaseDao<>(context, CpiUnitObservation.class);
        cpiUnitObservationBaseDao.deleteAll();
    }
}

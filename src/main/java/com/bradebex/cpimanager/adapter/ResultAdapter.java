/*
 * Shows the CpiResult price entries of one CpiEnquiry, one row per result, with price, unit, KLQS
 * amount, percent change, and a status icon and background colour. The enquiry's isActive value
 * decides whether price taps reach ResultActivity.startEdit with the row position. updateResult
 * writes an edited PriceInputBean into the result at a position. Product and picture taps open
 * ProductDetailActivity with the result's item id and the province folder.
 */
package com.bradebex.cpimanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.ProductDetailActivity;
import com.bradebex.cpimanager.activity.ResultActivity;
import com.bradebex.cpimanager.bean.PriceInputBean;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends BaseAdapter {

    private String folderName = "";
    private Context context;
    private List<CpiResult> cpiResults;
    private Resources resources;
    private CpiEnquiry cpiEnquiry;

    /**
     * Keeps the caller's result list itself rather than a copy, so refresh and updateResult change
     * that list.
     */
    public ResultAdapter(Context context, CpiEnquiry cpiEnquiry, List<CpiResult> cpiResults, CpiProvince cpiProvince) {
        super();
        this.context = context;
        this.cpiEnquiry = cpiEnquiry;
        this.cpiResults = cpiResults;
        this.resources = context.getResources();

        if (cpiProvince != null) {
            folderName = cpiProvince.getProvinceCode();
        }
    }

    @Override
    public int getCount() {
        return cpiResults.size();
    }

    @Override
    public CpiResult getItem(int position) {
        return cpiResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the index, so it shifts when the list is refreshed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CpiResult cpiResult = getItem(position);
        View view = convertView;
        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_result_row, parent, false);

            viewHolder.layoutRow = view.findViewById(R.id.layoutRow);
            viewHolder.layoutProduct = view.findViewById(R.id.layoutProduct);
            viewHolder.layoutPrice = view.findViewById(R.id.layoutPrice);
            viewHolder.txtCode = (TextView) view.findViewById(R.id.txtCode);
            viewHolder.txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            viewHolder.txtName = (TextView) view.findViewById(R.id.txtName);
            viewHolder.txtUnit = (TextView) view.findViewById(R.id.txtUnit);
            viewHolder.txtPercent = (TextView) view.findViewById(R.id.txtPercent);
            viewHolder.txtKLQS = (TextView) view.findViewById(R.id.txtKLQS);
            viewHolder.imgPicture = (CircleImageView) view.findViewById(R.id.imgPicture);

            //set views to tag
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.txtCode.setText(cpiResult.getItemCode());
        // Only a NOT_FOUND_REPLACE result shows the replacement name with the original in italics;
        // every other result shows the item name alone.
        if (cpiResult.getNotFound() != null && cpiResult.getNotFound() == CpiResult.NOT_FOUND_REPLACE) {
            viewHolder.txtName.setText(Html.fromHtml(cpiResult.getReplaceName() + " (<i><u>Thay thế cho</u>: " + cpiResult.getItemName() + "</i>)"));
        } else {
            viewHolder.txtName.setText(cpiResult.getItemName());
        }
        viewHolder.txtUnit.setText(cpiResult.getUnitCode());

        // A NOT_FOUND_ASSIGN result shows a fixed label instead of a price and hides the percent.
        // Otherwise a null price prints as 0, and the percent appears only for a last price above
        // zero.
        if (cpiResult.getNotFound() != null && cpiResult.getNotFound() == CpiResult.NOT_FOUND_ASSIGN) {
            viewHolder.txtPrice.setText("Gán giá");
            viewHolder.txtKLQS.setText("");
            viewHolder.txtPercent.setVisibility(View.GONE);
        } else {
            viewHolder.txtPrice.setText(CommonUtil.currency2String(cpiResult.getPrice() == null ? 0.0 : cpiResult.getPrice().doubleValue()));
            if (cpiResult.getLastPrice() != null && cpiResult.getLastPrice().compareTo(BigDecimal.ZERO) > 0) {
                viewHolder.txtPercent.setVisibility(View.VISIBLE);
                viewHolder.txtPercent.setText(CommonUtil.calcPercent(cpiResult.getLastPrice(), cpiResult.getPrice()));
            } else {
                viewHolder.txtPercent.setVisibility(View.GONE);
            }
        }

        // For an enquiry with isActive 0, the listener is cleared instead of just left unset,
        // because a recycled row would otherwise keep a listener bound to an earlier position.
        if (cpiEnquiry.getIsActive() == 0) {
            viewHolder.layoutPrice.setOnClickListener(null);
        } else {
            viewHolder.layoutPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof ResultActivity) {
                        ((ResultActivity) context).startEdit(position);
                    }
                }
            });
        }

        // The icon follows the result's state: no id gives the pencil, isActive 0 gives the
        // exclamation on red, and isActive 1 gives the success icon. In the pencil and success
        // cases, a null or zero price gives yellow unless the result is NOT_FOUND_ASSIGN, which
        // stays light. For example, an active result with an id, price 0 and no assign flag is
        // yellow.
        if (cpiResult.getId() == null) {
            viewHolder.imgPicture.setImageResource(R.drawable.ic_pencil);
            if (cpiResult.getPrice() == null || cpiResult.getPrice().compareTo(BigDecimal.ZERO) == 0) {
                if (cpiResult.getNotFound() != null && cpiResult.getNotFound() == CpiResult.NOT_FOUND_ASSIGN) {
                    viewHolder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundLight));
                } else {
                    viewHolder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundYellow));
                }
            } else {
                viewHolder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundLight));
            }
        } else if (cpiResult.getIsActive() == 0) {
            viewHolder.imgPicture.setImageResource(R.drawable.ic_exclamation);
            viewHolder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRed));
        } else if (cpiResult.getIsActive() == 1) {
            viewHolder.imgPicture.setImageResource(R.drawable.ic_success);
            if (cpiResult.getPrice() == null || cpiResult.getPrice().compareTo(BigDecimal.ZERO) == 0) {
                if (cpiResult.getNotFound() != null && cpiResult.getNotFound() == CpiResult.NOT_FOUND_ASSIGN) {
                    viewHolder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundLight));
                } else {
                    viewHolder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundYellow));
                }
            } else {
                viewHolder.layoutRow.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundLight));
            }
        }

        // KLQS text appears only for a non-zero amount, so an amount of 0 shows as blank rather
        // than as a value.
        if (cpiResult.getAmount() == null || cpiResult.getAmount().compareTo(BigDecimal.ZERO) == 0) {
            viewHolder.txtKLQS.setText("");
        } else {
            viewHolder.txtKLQS.setText(cpiResult.getAmount() == null ? "" : "KLQS: " + CommonUtil.currency2String(cpiResult.getAmount().doubleValue()));
        }

        // Both the picture and the product area open the detail screen with the result's item id,
        // not the result's own id, plus the province folder.
        viewHolder.imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProductDetailActivity.class);
                i.putExtra(ProductDetailActivity.P_ITEM_ID, cpiResult.getItemId());
                i.putExtra(ProductDetailActivity.P_FOLDER, folderName);
                context.startActivity(i);
            }
        });

        viewHolder.layoutProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProductDetailActivity.class);
                i.putExtra(ProductDetailActivity.P_ITEM_ID, cpiResult.getItemId());
                i.putExtra(ProductDetailActivity.P_FOLDER, folderName);
                context.startActivity(i);
            }
        });

        return view;
    }

    /**
     * Clears and refills the list held since construction, so the caller's list changes too, then
     * redraws.
     */
    public void refresh(List<CpiResult> cpiResults) {
        if (this.cpiResults == null) {
            this.cpiResults = new ArrayList<>();
        }
        this.cpiResults.clear();
        this.cpiResults.addAll(cpiResults);

        notifyDataSetChanged();
    }

    /**
     * Overwrites the result at itemPosition in place from the bean, leaving id, item id, last
     * price and isActive as they were. The redraw then recomputes the background colour and label
     * from the new price and notFound value.
     */
    public void updateResult(int itemPosition, PriceInputBean priceInputBean) {
        CpiResult cpiResult = cpiResults.get(itemPosition);
        cpiResult.setUnitCode(priceInputBean.getUnitCode());
        cpiResult.setUnitId(priceInputBean.getUnitId());
        cpiResult.setNotFound(priceInputBean.getNotFound());
        cpiResult.setAmount(priceInputBean.getAmount());
        cpiResult.setPrice(priceInputBean.getPrice());
        cpiResult.setReplaceName(priceInputBean.getReplaceName());
        cpiResult.setEnquiryNote(priceInputBean.getEnquiryNote());
        cpiResult.setRememberPrice(priceInputBean.getRememberPrice());
        notifyDataSetChanged();
    }

    /**
     * Holds child views once per inflated row; imgPicture is cast to CircleImageView, so the
     * layout's view must be of that type.
     */
    static class ViewHolder {
        View layoutRow;
        View layoutProduct;
        View layoutPrice;
        TextView txtCode;
        TextView txtPrice;
        TextView txtName;
        TextView txtUnit;
        TextView txtKLQS;
        TextView txtPercent;
        CircleImageView imgPicture;
    }
}

/*
 * Shows a list of CpiItem products next to a parallel list of CpiResult price entries, where entry
 * i belongs to item i or is null until a price is set. The constructor fills that list with nulls.
 * setItemPrice fills one slot from a PriceInputBean, and refresh rebuilds both lists by matching
 * results to items by id. getView renders each row from its item and slot and sends price taps to
 * ProductInputActivity.startEdit. getCpiResults and isInputAllPrice read the same slots.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.activity.ProductDetailActivity;
import com.bradebex.cpimanager.activity.ProductInputActivity;
import com.bradebex.cpimanager.bean.PriceInputBean;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.util.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private Context context;
    private List<CpiItem> cpiItems;
    private List<CpiResult> cpiResults;
    private String codeTemplate = "";
    private String unitTemplate = "";
    /**
     * Holds the province code, used as the image folder and passed to the detail screen; it keeps
     * its initial value when no province is given.
     */
    private String folderName = "";
    private Resources resources;

    public ProductAdapter(Context context, List<CpiItem> cpiItems, CpiProvince cpiProvince) {
        super();
        this.context = context;
        this.cpiItems = cpiItems;
        this.cpiResults = new ArrayList<>();
        // One null per item keeps both lists the same length, so getView can index cpiResults by
        // row position.
        for (int i = 0; i < cpiItems.size(); i++) {
            this.cpiResults.add(null);
        }

        this.resources = context.getResources();
        codeTemplate = resources.getString(R.string.lbl_code_template);
        unitTemplate = resources.getString(R.string.lbl_unit_template);

        if (cpiProvince != null) {
            folderName = cpiProvince.getProvinceCode();
        }
    }

    @Override
    public int getCount() {
        return cpiItems.size();
    }

    @Override
    public CpiItem getItem(int position) {
        return cpiItems.get(position);
    }

    /**
     * Positions at or beyond the result list are ignored. A null slot first gets a new CpiResult
     * with isActive set to 1, and then the bean's fields are copied in. The item id comes from the
     * item at the same position. This method does not call notifyDataSetChanged, so the list is
     * not redrawn by it.
     */
    public void setItemPrice(int position, PriceInputBean priceInputBean) {
        if (position < cpiResults.size()) {
            if (cpiResults.get(position) == null) {
                CpiResult cpiResult = new CpiResult();
                cpiResult.setIsActive(1);
                cpiResults.set(position, cpiResult);
            }
            CpiResult cpiResult = cpiResults.get(position);
            cpiResult.setNotFound(priceInputBean.getNotFound());
            cpiResult.setReplaceName(priceInputBean.getReplaceName());
            cpiResult.setPrice(priceInputBean.getPrice());
            cpiResult.setItemId(cpiItems.get(position).getId());
            cpiResult.setUnitId(priceInputBean.getUnitId());
            cpiResult.setUnitCode(priceInputBean.getUnitCode());
            cpiResult.setAmount(priceInputBean.getAmount());
            cpiResult.setEnquiryNote(priceInputBean.getEnquiryNote());
            cpiResult.setRememberPrice(priceInputBean.getRememberPrice());
            cpiResult.setLastPrice(priceInputBean.getLastPrice());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CpiItem cpiItem = getItem(position);
        View view = convertView;
        ViewHolder viewHolder;

        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_product_row, parent, false);

            viewHolder.layoutProduct = view.findViewById(R.id.layoutProduct);
            viewHolder.layoutPrice = view.findViewById(R.id.layoutPrice);
            viewHolder.txtCode = (TextView) view.findViewById(R.id.txtCode);
            viewHolder.txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            viewHolder.txtName = (TextView) view.findViewById(R.id.txtName);
            viewHolder.imgMore = view.findViewById(R.id.imgMore);
            viewHolder.txtUnit = (TextView) view.findViewById(R.id.txtUnit);
            viewHolder.txtKLQS = (TextView) view.findViewById(R.id.txtKLQS);
            viewHolder.txtPercent = (TextView) view.findViewById(R.id.txtPercent);
            viewHolder.imgPicture = (ImageView)view.findViewById(R.id.imgPicture);

            //set views to tag
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Every text and visibility is set in both branches because a recycled row still shows the
        // values of the last item it displayed.
        viewHolder.txtCode.setText(String.format(codeTemplate, cpiItem.getItemCode()));
        CpiResult result = cpiResults.get(position);

        // A result with a replacement name that is not empty shows that name as HTML, followed by
        // the original item name in italics.
        if (result != null && !"".equals(result.getReplaceName())) {
            viewHolder.txtName.setText(Html.fromHtml("Tên: " + result.getReplaceName() + " (<i><u>Thay thế cho</u>: " + cpiItem.getItemName() + "</i>)"));
        } else {
            viewHolder.txtName.setText(cpiItem.getItemName());
        }
        // Once a result exists, the row shows the entered unit; before that, it shows the item's
        // default unit.
        if (result == null) {
            viewHolder.txtUnit.setText(String.format(unitTemplate, cpiItem.getUnitCode()));
        } else {
            viewHolder.txtUnit.setText(String.format(unitTemplate, result.getUnitCode()));
        }

        // There are three display states. No result shows a fixed prompt. NOT_FOUND_ASSIGN shows a
        // fixed label. Any other result shows the price (a null price shows as 0) and the KLQS
        // amount when it is set.
        if (result == null) {
            viewHolder.txtPrice.setText("Chạm để nhập giá");
            viewHolder.txtKLQS.setText("");
            viewHolder.txtPercent.setVisibility(View.GONE);
            viewHolder.txtPercent.setText("");
        } else {
            if (result.getNotFound() != null && result.getNotFound() == CpiResult.NOT_FOUND_ASSIGN) {
                viewHolder.txtPrice.setText("Gán giá");
                viewHolder.txtKLQS.setText("");
                viewHolder.txtPercent.setVisibility(View.GONE);
                viewHolder.txtPercent.setText("");
            } else {
                viewHolder.txtPrice.setText(CommonUtil.currency2String((result.getPrice() == null ? 0.0 : result.getPrice().doubleValue())));
                viewHolder.txtKLQS.setText(result.getAmount() == null ? "" : "KLQS: " + CommonUtil.currency2String(result.getAmount().doubleValue()));
                // The percent badge appears only when the last price is above zero; a last price
                // of 0 hides it, while 10000 shows calcPercent of the last price against the
                // current one.
                if (result.getLastPrice() != null && result.getLastPrice().compareTo(BigDecimal.ZERO) > 0) {
                    viewHolder.txtPercent.setVisibility(View.VISIBLE);
                    viewHolder.txtPercent.setText(CommonUtil.calcPercent(result.getLastPrice(), result.getPrice()));
                } else {
                    viewHolder.txtPercent.setVisibility(View.GONE);
                    viewHolder.txtPercent.setText("");
                }
            }
        }

        // Loads the picture named after the item code plus ".jpg" from the province folder, so
        // item code A01 reads A01.jpg.
        CommonUtil.readFile(context, viewHolder.imgPicture, folderName, cpiItem.getItemCode() + ".jpg");

        // Listeners are rebound on every call so that the closures capture this row's item and
        // position, not those the recycled view showed before.
        viewHolder.imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProductDetailActivity.class);
                i.putExtra(ProductDetailActivity.P_ITEM_ID, cpiItem.getId());
                i.putExtra(ProductDetailActivity.P_FOLDER, folderName);
                context.startActivity(i);
            }
        });

        viewHolder.layoutProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProductDetailActivity.class);
                i.putExtra(ProductDetailActivity.P_ITEM_ID, cpiItem.getId());
                i.putExtra(ProductDetailActivity.P_FOLDER, folderName);
                context.startActivity(i);
            }
        });

        viewHolder.layoutPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price editing works only when the context is a ProductInputActivity. The slot is
                // passed along with the position and is still null if no price was entered.
                if (context instanceof ProductInputActivity) {
                    ((ProductInputActivity) context).startEdit(position, cpiResults.get(position));
                }
            }
        });

        return view;
    }

    /**
     * Clears and refills the item list given at construction, so the caller's list changes too.
     * Each item then gets the first result whose item id compares equal to its id, or null.
     * Results whose ids match no item are dropped. Example: items with ids 5 and 7 and one result
     * for id 7 give slots [null, result7].
     */
    public void refresh(List<CpiItem> cpiItems, List<CpiResult> cpiResults) {
        if (this.cpiItems == null) {
            this.cpiItems = new ArrayList<>();
        }
        this.cpiItems.clear();
        this.cpiItems.addAll(cpiItems);

        if (this.cpiResults == null) {
            this.cpiResults = new ArrayList<>();
        }
        this.cpiResults.clear();
        for (int i = 0; i < this.cpiItems.size(); i++) {
            CpiResult tmpResult = null;
            if (cpiResults != null) {
                for (CpiResult r : cpiResults) {
                    if (r.getItemId().compareTo(this.cpiItems.get(i).getId()) == 0) {
                        tmpResult = r;
                        break;
                    }
                }
            }
            this.cpiResults.add(tmpResult);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live slot list, index-aligned with the items, with nulls for items that have no
     * input.
     */
    public List<CpiResult> getCpiResults() {
        return cpiResults;
    }

    /**
     * Returns true only if every slot holds a result that is NOT_FOUND_ASSIGN or has a price above
     * zero. The first null slot, or a zero or null price, returns false, and an empty list returns
     * true. Example: prices 12000 and 0 give false.
     */
    public boolean isInputAllPrice() {
        boolean isOK = true;
        for (CpiResult cpiResult : cpiResults) {
            if (cpiResult != null) {
                if ((cpiResult.getNotFound() != null && cpiResult.getNotFound() == CpiResult.NOT_FOUND_ASSIGN) || (cpiResult.getPrice() != null && cpiResult.getPrice().compareTo(BigDecimal.ZERO) > 0)) {
                    isOK = true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return isOK;
    }

    /**
     * Holds the row's child views so lookups happen only once, at inflation.
     */
    static class ViewHolder {
        View layoutProduct;
        View layoutPrice;
        TextView txtCode;
        TextView txtPrice;
        TextView txtName;
        View imgMore;
        TextView txtUnit;
        TextView txtKLQS;
        TextView txtPercent;
        ImageView imgPicture;
    }
}

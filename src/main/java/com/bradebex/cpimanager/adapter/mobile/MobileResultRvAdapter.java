/*
 * Lists price-survey items in a RecyclerView, pairing each item with its price result by index
 * across two parallel lists. refreshData builds that pairing and leaves null where an item has no
 * result. onBindViewHolder then draws the picture, name, price, change percent and unit, plus a
 * background that depends on the result's isActive flag. setItemPrice writes entered values into
 * the result at a position, creating one if none exists, and isInputAllPrice checks that every row
 * has a usable price. Clicks on the picture or product area go to the registered OnClickListener.
 */
package com.bradebex.cpimanager.adapter.mobile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.bean.PriceInputBean;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.util.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MobileResultRvAdapter extends RecyclerView.Adapter<MobileResultRvAdapter.ViewHolder> {
    private Context mContext;
    private OnClickListener onClickListener;
    private ArrayList<CpiResult> mCpiResults = new ArrayList<>();
    private ArrayList<CpiItem> mCpiItems = new ArrayList<>();
    /**
     * Subfolder for item pictures; it stays empty when no province is given.
     */
    private String folderName = "";

    public MobileResultRvAdapter(Context context, CpiProvince cpiProvince) {
        mContext = context;

        if (cpiProvince != null) {
            folderName = cpiProvince.getProvinceCode();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.zm_layout_result_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CpiResult result = mCpiResults.get(position);
        // After refreshData both lists have the same length, so one index finds both the item and
        // its result.
        final CpiItem item = mCpiItems.get(position);

        // Loads the picture named after the item code; for example, code A01 reads A01.jpg from
        // the province folder.
        CommonUtil.readFile(mContext, holder.imgPicture, folderName, item.getItemCode() + ".jpg");
        holder.txtCode.setText(item.getItemCode());

        // A non-empty replacement name in the result overrides the item's own name.
        if (result != null && result.getReplaceName() != null && !"".equals(result.getReplaceName())) {
            holder.txtName.setText(result.getReplaceName());
        } else {
            holder.txtName.setText(item.getItemName());
        }

        String strKlqs;

        // There are three price states. No result shows the no-price message, and a
        // NOT_FOUND_ASSIGN result shows the assign message. Any other result shows its price (0
        // when null) and the change from its last price.
        if (result == null) {
            holder.txtPrice.setText(R.string.msg_no_price);
            holder.txtPercent.setText("");
            strKlqs = "";
        } else {
            if (result.getNotFound() != null && result.getNotFound() == CpiResult.NOT_FOUND_ASSIGN) {
                holder.txtPrice.setText(R.string.msg_assign_price);
                holder.txtPercent.setText("");
                strKlqs = "";
            } else {
                holder.txtPrice.setText(CommonUtil.currency2String(result.getPrice() == null ? 0 : result.getPrice().doubleValue()));

                if (result.getAmount() == null) {
                    strKlqs = "";
                } else {
                    strKlqs = " - KLQS: " + CommonUtil.currency2String(result.getAmount().doubleValue());
                }

                holder.txtPercent.setText(CommonUtil.calcPercent(result.getLastPrice(), result.getPrice()));
            }
        }

        // Only a result whose isActive is exactly 0 gets the red background; a missing result, a
        // null flag or any other value gets the light one.
        if (result == null || result.getIsActive() == null || result.getIsActive() != 0) {
            holder.layoutRow.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackgroundLight));
        } else {
            holder.layoutRow.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackgroundRed));
        }

        String strDvt;
        // The result's unit is used over the item's; for example, unit kg with amount 2 shows
        // "ĐVT: kg - KLQS: " followed by the formatted amount, and a null amount shows only "ĐVT:
        // kg".
        if (result != null) {
            strDvt = "ĐVT: " + result.getUnitCode();
        } else {
            strDvt = "ĐVT: " + item.getUnitCode();
        }
        holder.txtUnit.setText(strDvt + strKlqs);

        holder.layoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    // item and result are fixed at bind time, but the position is read at click
                    // time, so it reflects any moves since the bind.
                    onClickListener.onImageClick(item, result, holder.getAdapterPosition());
                }
            }
        });

        holder.layoutProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onProductClick(item, result, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Equals the item count, since refreshData fills one result slot per item.
        return mCpiResults.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPicture;
        TextView txtCode;
        TextView txtName;
        TextView txtUnit;
        TextView txtPrice;
        TextView txtPercent;
        View layoutRow;
        View layoutImage;
        View layoutProduct;

        private ViewHolder(View v) {
            super(v);

            layoutRow = v.findViewById(R.id.layoutRow);
            layoutImage = v.findViewById(R.id.layoutImage);
            layoutProduct = v.findViewById(R.id.layoutProduct);

            imgPicture = (ImageView) layoutImage.findViewById(R.id.imgPicture);
            txtPrice = (TextView) layoutProduct.findViewById(R.id.txtPrice);
            txtPercent = (TextView) layoutProduct.findViewById(R.id.txtPercent);
            txtName = (TextView) layoutProduct.findViewById(R.id.txtName);
            txtUnit = (TextView) layoutProduct.findViewById(R.id.txtUnit);
            txtCode = (TextView) layoutProduct.findViewById(R.id.txtCode);
        }
    }

    public void refreshData(List<CpiItem> items, List<CpiResult> results) {
        // Phần tử nào không có kết quả thì lấy null.
        mCpiItems.clear();
        mCpiItems.addAll(items);

        mCpiResults.clear();
        // Each item takes the first result whose itemId matches its id by compareTo; later
        // duplicates are ignored and results matching no item are dropped. For example, item ids 5
        // and 7 with one result for 7 give [null, result7].
        for (int i = 0; i < mCpiItems.size(); i++) {
            CpiResult tmpResult = null;
            for (CpiResult r : results) {
                if (r.getItemId().compareTo(mCpiItems.get(i).getId()) == 0) {
                    tmpResult = r;
                    break;
                }
            }
            mCpiResults.add(tmpResult);
        }

        notifyDataSetChanged();
    }

    public void setItemPrice(int pos, PriceInputBean bean) {
        // A position at or beyond the size is ignored. The stored object changes in place with no
        // notify, so the row shows the new values only once it is rebound.
        if (pos < mCpiResults.size()) {
            if (mCpiResults.get(pos) == null) {
                CpiResult result = new CpiResult();
                // A result created here starts with isActive 1, so its row keeps the light
                // background.
                result.setIsActive(1);
                mCpiResults.set(pos, result);
            }

            CpiResult result = mCpiResults.get(pos);
            result.setNotFound(bean.getNotFound());
            result.setReplaceName(bean.getReplaceName());
            result.setPrice(bean.getPrice());
            // Links the result to the item at this index, which a newly created result would
            // otherwise lack.
            result.setItemId(mCpiItems.get(pos).getId());
            result.setUnitId(bean.getUnitId());
            result.setUnitCode(bean.getUnitCode());
            result.setAmount(bean.getAmount());
            result.setEnquiryNote(bean.getEnquiryNote());
            result.setRememberPrice(bean.getRememberPrice());
            result.setLastPrice(bean.getLastPrice());
        }
    }

    /**
     * Returns true only if each result is non-null and either marked NOT_FOUND_ASSIGN or priced
     * above zero. A zero price or a missing result stops the loop with false, and an empty list
     * gives true.
     */
    public boolean isInputAllPrice() {
        boolean rs = true;
        for (CpiResult r: mCpiResults) {
            if (r != null && ((r.getNotFound() != null && r.getNotFound() == CpiResult.NOT_FOUND_ASSIGN)
                    || (r.getPrice() != null && r.getPrice().compareTo(BigDecimal.ZERO) > 0))) {
                rs = true;
            } else {
                rs = false;
                break;
            }
        }
        return rs;
    }

    public interface OnClickListener {
        void onImageClick(CpiItem item, CpiResult result, int pos);
        void onProductClick(CpiItem item, CpiResult result, int pos);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Returns the adapter's own list, null slots included, so changes made through it reach the
     * rows.
     */
    public ArrayList<CpiResult> getCpiResults() {
        return mCpiResults;
    }
}

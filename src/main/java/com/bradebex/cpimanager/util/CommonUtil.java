/*
 * Gathers helpers shared across the app: date, number and distance formatting with Vietnamese
 * separators, conversion between Date and a yyyyMMddHHmmss long, network and storage checks, image
 * loading with Picasso, price-change math on BigDecimal, and entity-list comparison. The static
 * block configures the decimal formatters once, before any method can run, so every formatting
 * method uses the same symbols. cpiTime2String and cpiTime2Date read the long that
 * date2CpiTimeLong produces, dropping the seconds. string2BigDecimal parses the text that
 * currency2String writes, and calcPercent formats its result through percent2String.
 */
package com.bradebex.cpimanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.common.GlobalApplication;
import com.bradebex.cpimanager.entity.IEntity;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Service cung cấp các phương thức dùng chung cho toàn ứng dụng
 */
public class CommonUtil {

    /**
     * These date patterns use the default locale and time zone; cpiFormat yields 14 digits, which
     * date2CpiTimeLong parses as a long.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final DateFormat cpiFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Has the same pattern as decFormat but is kept separate for percentages: up to four fraction
     * digits, grouped by thousands.
     */
    private static final DecimalFormat percentDecFormat = new DecimalFormat("###,###.####");
    private static final DecimalFormat decFormat = new DecimalFormat("###,###.####");
    private static final DecimalFormat longFormat = new DecimalFormat("###,###");
    static{
        // Overrides the separators so numbers read the Vietnamese way, with 1234567.5 becoming
        // "1.234.567,5"; only the three decimal formats get these symbols.
        DecimalFormatSymbols vnSymbol = new DecimalFormatSymbols(new Locale("vi_VN"));
        vnSymbol.setGroupingSeparator('.');
        vnSymbol.setDecimalSeparator(',');
        decFormat.setDecimalFormatSymbols(vnSymbol);
        longFormat.setDecimalFormatSymbols(vnSymbol);
        percentDecFormat.setDecimalFormatSymbols(vnSymbol);
    }

    public static String date2StringFull(Date d){
        return timeFormat.format(d) + ", " + dateFormat.format(d);
    }

    public static String time2String(Date d){
        return timeFormat.format(d);
    }

    public static String currency2String(double amount){
        // The cast test picks the integer pattern for whole values, so 1500.0 prints "1.500" with
        // no trailing ",0", while 1500.25 prints "1.500,25"; fractions beyond four digits are
        // rounded.
        return amount == (long) amount ? longFormat.format(amount) : decFormat.format(amount);
    }

    public static String percent2String(double percent){
        // Makes the same choice as currency2String: 5.0 prints "5" and 33.33 prints "33,33".
        return percent == (long) percent ? longFormat.format(percent) : percentDecFormat.format(percent);
    }

    public static String meter2String(double meter){
        String s;
        // Below 1000 the metres are truncated, not rounded, so 999.9 gives "999 m".
        if (meter < 1000){
            s = String.valueOf((int) meter) + " m";
        }else{
            // Truncates to whole hundreds of metres before dividing, giving one decimal of
            // kilometres: 1549 m gives km 15 and "1.5 km". String.valueOf writes a dot here,
            // unlike the formatters above.
            int km = (int) (meter / 100);
            s = String.valueOf(km / 10.0) + " km";
        }
        return s;
    }

    /**
     * Tính khoảng cách (mét) giữa 2 điểm tạo độ trong đất liền
     *
     * @param lat_a
     * @param lng_a
     * @param lat_b
     * @param lng_b
     */
    public static double meterDistanceBetweenPoints(double lat_a, double lng_a, double lat_b, double lng_b) {
        // This is degrees per radian, used to convert all four inputs to radians.
        double pk = 180 / Math.PI;

        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;

        // t1 + t2 equals cos(lat_a) * cos(lat_b) * cos(lng_a - lng_b), so together with t3 the sum
        // is the spherical law of cosines.
        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        // Rounding can push the sum slightly above 1 for identical or very close points, which
        // would make acos return NaN; the clamp gives 0 metres instead.
        double tt = Math.acos(Math.min(1, t1 + t2 + t3));

        // The central angle in radians times an Earth radius of 6366 km gives metres.
        return 6366000 * tt;
    }

    /**
     * Kiểm tra xem thiết bị có kết nối mạng được hay không
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo;
        boolean isAvailable;
        // A missing ConnectivityManager is treated the same as having no active network.
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } else {
            activeNetworkInfo = null;
        }

        // check NetworkInfo instance and connected state
        if (activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED || activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            // A connection that is still being set up also counts as available.
            isAvailable = true;
        } else {
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Convert ko du dau trang string sang date format full
     *
     * @param cpiTime
     */
    public static String cpiTime2String(Long cpiTime) {
        String st;
        try {
            // The long is read by digit position, so it must have the yyyyMMddHHmmss layout. A
            // null becomes "null", whose second substring throws, so the method returns the empty
            // string.
            String time = String.valueOf(cpiTime);
            String yyyy = time.substring(0, 4);
            String MM = time.substring(4, 6);
            String dd = time.substring(6, 8);
            String HH = time.substring(8, 10);
            String mm = time.substring(10, 12);
            // fails on values shorter than yyyyMMddHHmmss
            time.substring(12, 14);

            // Seconds are dropped; the output is hours, "h", minutes, then day/month/year.
            st = HH + "h" + mm + " " + dd + "/" + MM + "/" + yyyy;
        } catch (Exception e) {
            e.printStackTrace();
            st = "";
        }
        return st;
    }

    /**
     * Convert ko du dau trang string sang date format full
     *
     * @param cpiTime
     */
    public static Date cpiTime2Date(Long cpiTime) {
        Date d;
        try {
            // Seconds are checked for presence but not used, and the Date constructor reads the
            // fields in the default time zone.
            String time = String.valueOf(cpiTime);
            String yyyy = time.substring(0, 4);
            String MM = time.substring(4, 6);
            String dd = time.substring(6, 8);
            String HH = time.substring(8, 10);
            String mm = time.substring(10, 12);
            // fails on values shorter than yyyyMMddHHmmss
            time.substring(12, 14);

            // Date expects years since 1900 and a zero-based month
            d = new Date(Integer.parseInt(yyyy) - 1900, Integer.parseInt(MM) - 1, Integer.parseInt(dd), Integer.parseInt(HH), Integer.parseInt(mm));
        } catch (Exception e) {
            // Any parse failure falls back to the current time rather than null, so callers always
            // get a Date.
            e.printStackTrace();
            d = new Date();
        }
        return d;
    }

    /**
     * Date to cpi time long format: yyyyMMddHHmmss
     *
     * @param d
     */
    public static Long date2CpiTimeLong(Date d) {
        // Formats with the shared cpiFormat and parses the digits as a long, which is the inverse
        // of cpiTime2Date apart from seconds.
        return Long.parseLong(cpiFormat.format(d));
    }

    /**
     * Tạo mã điện thoại
     *
     * @param context
     */
    public static String createMobileCode(Context context){
        String loginName = GlobalApplication.getSessionManager().getLoginName(context);
        String cpiTime = "" + date2CpiTimeLong(new Date());
        // Math.random() is below 1, so this yields 1 to 1000000 inclusive.
        String randomInt = "" + (int) ((Math.random() * 1000000) + 1);

        // The result has the form login_14digits_number, joined with underscores.
        return String.format("%s_%s_%s", loginName, cpiTime, randomInt);
    }

    /**
     * Get list of long and covert to string
     *
     * @param idList
     */
    public static String convertLongListToString(List<Long> idList){
        // Builds the string with a trailing comma and then strips it: [3, 7] gives "3,7", an empty
        // list gives "", and a null element prints as "null".
        String query = "";
        for (Long id : idList){
            query += id + ",";
        }
        if (query.equalsIgnoreCase("")){
            return "";
        }else{
            return query.substring(0, query.length() - 1);
        }
    }

    /**
     * Kiểm tra 2 danh sách entity có = nhau hay không(size bằng nhau, cùng id, hoặc mã thì lấy cho QB)
     *
     * @param mobiles
     * @param servers
     * @param <T>
     */
    public static <T extends IEntity> boolean compareEntityList(List<T> mobiles, List<T> servers){
        // Lists of different size are unequal at once, but equal size alone is not enough.
        if (mobiles.size() == servers.size()){
            boolean isOk = false;
            // Checks that every server id appears among the mobile ids, then the reverse. Order is
            // ignored and multiplicity is not checked, so ids [1, 1, 2] and [1, 2, 2] compare
            // equal. getId must be non-null for every element.
            for (T serverItem : servers){
                isOk = false;
                for (T mobileItem : mobiles){
                    if (serverItem.getId().longValue() == mobileItem.getId().longValue()){
                        isOk = true;
                        break;
                    }
                }
                if (!isOk){
                    return false;
                }
            }

            for (T mobileItem : mobiles){
                isOk = false;
                for (T serverItem : servers){
                    if (serverItem.getId().longValue() == mobileItem.getId().longValue()){
                        isOk = true;
                        break;
                    }
                }
                if (!isOk){
                    return false;
                }
            }

            return true;
        }else{
            return false;
        }
    }

    /**
     * Tính tỉ lệ thay đổi giữa đơn giá mới và đơn giá cũ
     *
     * @param newPrice
     * @param newQuantity
     * @param lastPrice
     * @param lastQuantity
     * @return |(newPrice/newQuantity) / (lastPrice/lastQuantity) - 1|, or zero if a value is missing, a quantity is zero
     * or the last unit price rounds to zero
     */
    public static BigDecimal checkPrice(BigDecimal newPrice, BigDecimal newQuantity, BigDecimal lastPrice, BigDecimal lastQuantity){
        // The last-unit-price test repeats the division used below, so a last unit price that
        // rounds to 0.0000 never becomes a divisor.
        if (newPrice != null
                && newQuantity != null
                && lastPrice != null
                && lastQuantity != null
                && newQuantity.compareTo(BigDecimal.ZERO) != 0
                && lastQuantity.compareTo(BigDecimal.ZERO) != 0
                && lastPrice.divide(lastQuantity, 4, BigDecimal.ROUND_HALF_EVEN).compareTo(BigDecimal.ZERO) != 0){
            // Both unit prices and the ratio are rounded half-even to four places. Price 21 for 2
            // units against 20 for 2 gives 10.5 over 10, a ratio of 1.05 and a result of 0.05.
            BigDecimal newUnitPrice = newPrice.divide(newQuantity, 4, BigDecimal.ROUND_HALF_EVEN);
            BigDecimal priceRatio = newUnitPrice.divide(lastPrice.divide(lastQuantity, 4, BigDecimal.ROUND_HALF_EVEN), 4, BigDecimal.ROUND_HALF_EVEN);
            return priceRatio.subtract(BigDecimal.ONE).abs();
        }else{
            return BigDecimal.ZERO;
        }
    }

    public static boolean isExternalStorageWritable(){
        String state = Environment.getExternalStorageState();
        // Only a mounted, writable state counts; MEDIA_MOUNTED_READ_ONLY returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static void readFile(Context context,final ImageView img, String mobileCode, String code){
        try {
            // Images are looked up at Downloads/IMAGE_DIR/mobileCode/code on public external
            // storage.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/"
                    + AppConfig.IMAGE_DIR + "/" + mobileCode, code);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                Picasso.with(context)
                        .load(uri)
                        .resize(96, 96)
                        .centerCrop()
                        .into(img);
            } else {
                // A missing file, or any exception while building the path, shows the placeholder
                // drawable at the same 96 by 96 center-cropped size.
                Picasso.with(context)
                        .load(R.drawable.industrial_robot)
                        .resize(96, 96)
                        .centerCrop()
                        .into(img);
            }
        }catch (Exception e){
            Picasso.with(context)
                    .load(R.drawable.industrial_robot)
                    .resize(96, 96)
                    .centerCrop()
                    .into(img);
        }
    }

    public static void readOriginalFile(Context context,final ImageView img, String mobileCode, String code){
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/"
                    + AppConfig.IMAGE_DIR + "/" + mobileCode, code);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                // Unlike readFile, the image is loaded at its own size, without resize or crop.
                Picasso.with(context)
                        .load(uri)
                        .into(img);
            } else {
                Picasso.with(context)
                        .load(R.drawable.industrial_robot)
                        .into(img);
            }
        }catch (Exception e){
            Picasso.with(context)
                    .load(R.drawable.industrial_robot)
                    .into(img);
        }
    }

    public static String getStringForControl(String content, Context context){
        String re;
        // Non-blank content other than the text null, in any letter case, is returned trimmed.
        if(content != null && !"".equals(content.trim()) && !"null".equals(content.trim().toLowerCase(Locale.US))){
            re = content.trim();
        }else if(content != null && "null".equals(content.trim().toLowerCase(Locale.US))){
            re = context.getString(R.string.empty);
        }else{
            re = GlobalApplication.getInstance().getString(R.string.empty, context);
        }
        return re;
    }

    /**
     * Convert text to big decimal
     *
     * @param textNum
     */
    public static BigDecimal string2BigDecimal(String textNum){
        BigDecimal result;
        if (textNum == null || "".equals(textNum.trim())){
            result = null;
        }else{
            // Dots are dropped as thousands separators and the comma becomes the decimal point, so
            // "1.234,5" parses as 1234.5 and "1.5" as 15.
            textNum = textNum.trim().replace(".", "");
            textNum = textNum.replace(",", ".");
            try {
                result = new BigDecimal(textNum);
            } catch (NumberFormatException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Tính % chenh lech giua 2 gia (oldPrice=2.00, newPrice=2.1 ===> (+5%))
     *
     * @param oldPrice
     * @param newPrice
     */
    public static String calcPercent(BigDecimal oldPrice, BigDecimal newPrice){
        String st;
        // Both prices must be positive; a zero, negative or null price gives an empty string.
        if (oldPrice != null && newPrice != null
                && oldPrice.compareTo(BigDecimal.ZERO) > 0
                && newPrice.compareTo(BigDecimal.ZERO) > 0){
            BigDecimal subtract = newPrice.subtract(oldPrice);
            String sign = subtract.compareTo(BigDecimal.ZERO) >= 0 ? "+" : "-";
            // Multiplying by 100 before dividing keeps two decimals of percent. Going from 4 to 3
            // gives -1 * 100 / 4 = -25.00, shown "(-25%)". Going from 3 to 4 gives 33.33, shown
            // "(+33,33%)". Equal prices give "(+0%)".
            BigDecimal percent = subtract.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).divide(oldPrice, 2, BigDecimal.ROUND_HALF_EVEN);
            st = "(" + sign + CommonUtil.percent2String(percent.abs().doubleValue()) + "%)";
        }else{
            st = "";
        }
        return st;
    }

}

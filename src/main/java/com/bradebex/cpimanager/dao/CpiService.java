package com.bradebex.cpimanager.dao;

import android.content.Context;

import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiItemProvince;
import com.bradebex.cpimanager.entity.CpiMessage;
import com.bradebex.cpimanager.entity.CpiObservion;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiRequest;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiUnit;
import com.bradebex.cpimanager.entity.CpiUnitConvert;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.entity.CpiUserPlace;
import com.bradebex.cpimanager.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Read-side facade over the local DAOs that joins rows from several tables into the entities
 * screens use, filling display fields such as names, unit codes and last prices.
 */
public class CpiService {

    private Context mContext;

    private CpiUserPlaceDao userPlaceDao;
    private CpiPlaceDao placeDao;
    private CpiRequestDao requestDao;
    private CpiItemDao itemDao;
    private CpiEnquiryDao enquiryDao;
    private CpiResultDao resultDao;
    private CpiUnitDao unitDao;
    private CpiUnitConvertDao unitConvertDao;
    private CpiObservionDao observionDao;
    private HistorySynDao historySynDao;
    private CpiItemEmonthDao itemEmonthDao;
    private CpiProvinceDao provinceDao;
    private CpiPeriodDao periodDao;
    private CpiEmonthDao emonthDao;
    private CpiUnitObservationDao unitObservationDao;
    private CpiItemProvinceDao itemProvinceDao;

    public CpiService(Context context) {
        mContext = context;

        userPlaceDao = new CpiUserPlaceDao(mContext);
        placeDao = new CpiPlaceDao(mContext);
        requestDao = new CpiRequestDao(mContext);
        itemDao = new CpiItemDao(mContext);
        enquiryDao = new CpiEnquiryDao(mContext);
        resultDao = new CpiResultDao(mContext);
        unitDao = new CpiUnitDao(mContext);
        unitConvertDao = new CpiUnitConvertDao(mContext);
        observionDao = new CpiObservionDao(mContext);
        // HistorySynDao is the one DAO here taken through getInstance, so every service shares it,
        // while the other DAOs are new per service.
        historySynDao = HistorySynDao.getInstance(mContext);
        itemEmonthDao = new CpiItemEmonthDao(mContext);
        provinceDao = new CpiProvinceDao(mContext);
        periodDao = new CpiPeriodDao(mContext);
        emonthDao = new CpiEmonthDao(mContext);
        unitObservationDao = new CpiUnitObservationDao(mContext);
        itemProvinceDao = new CpiItemProvinceDao(mContext);
    }

    /**
     * Lấy tất cả các điểm thu thập mà nhân viên được gán
     *
     * @param loginName
     * @return
     */
    public List<CpiPlace> getAllCpiPlacesByUser(String loginName) {
        // Only active assignments are read (includeInactive is false), so places whose assignment
        // is inactive are left out.
        List<CpiUserPlace> userPlaces = userPlaceDao.getCpiPlaceByUser(loginName, false);

        List<Long> placeIds = new ArrayList<Long>();
        for (CpiUserPlace up : userPlaces) {
            placeIds.add(up.getPlaceId());
        }

        return placeDao.getByIds(placeIds);
    }

    /**
     * Lấy tất cả các điểm thu thập chưa khảo sát của kỳ đã chỉ định mà nhân viên được gán.
     * Nếu là nhà, chỉ lấy khi tháng của kỳ nằm trong tháng khảo sát nhà
     *
     * @param loginName
     * @param periodId
     * @param periodTypeId
     * @return
     */
    public List<CpiPlace> getNotDoneCpiPlacesByUser(String loginName, long periodId, long periodTypeId) {

        // Assignments are active only; enquiries are those of this user in this period, and any
        // such enquiry marks its place as done.
        List<CpiUserPlace> userPlaces = userPlaceDao.getCpiPlaceByUser(loginName, false);
        List<CpiEnquiry> enquiries = enquiryDao.getByUserAndPeriod(loginName, periodId);
        List<CpiPlace> finalRs = null;

        // get period
        CpiPeriod period = periodDao.getById(periodId);
        // A missing period or a missing emonth gives an empty list, never null.
        if (period == null) {
            finalRs = new ArrayList<CpiPlace>();
        } else {
            CpiEmonth emonth = emonthDao.getById(period.getEmonthId());
            if (emonth == null) {
                finalRs = new ArrayList<CpiPlace>();
            } else {
                List<Long> placeIds = new ArrayList<Long>();
                for (CpiUserPlace up : userPlaces) {
                    boolean existed = false;
                    for (CpiEnquiry enquiry : enquiries) {
                        // Compared with compareTo, not ==, because the ids are boxed Longs and ==
                        // would compare references past the small cached range.
                        if (enquiry.getPlaceId().compareTo(up.getPlaceId()) == 0) {
                            existed = true;
                            break;
                        }
                    }

                    if (!existed) {
                        placeIds.add(up.getPlaceId());
                    }
                }

                List<CpiPlace> rs = placeDao.getByIds(placeIds);
                finalRs = new ArrayList<CpiPlace>();
                // check if has at least one item at place in period type
                for (CpiPlace place : rs) {
                    // A failure on one place is printed and that place is skipped, so the rest of
                    // the list is still built.
                    try {
                        List<CpiItem> items = getCpiItemByPlaceAndPeriodType(place.getId(), periodTypeId);
                        if (items != null) {
                            if (items.size() > 0) {
                                // là nhà, cần xử lý riêng
                                if (place.getIsHouse() != null && place.getIsHouse() == 1) {
                                    // check houseEnquiryMonth
                                    // format: ,1,3,5,7,9,11,

                                    final String key = "," + emonth.getMonth() + ",";

                                    // A house is kept only when its month list contains the key; a
                                    // null list drops it. Example: month 3 gives ",3," and matches
                                    // ",1,3,5,", while bare "3" would also match the 3 inside
                                    // "13".
                                    if (place.getHouseEnquiryMonth() != null &&
                                            place.getHouseEnquiryMonth().contains(key)) {
                                        place.setItemCount(items.size());
                                        finalRs.add(place);
                                    }
                                } else {
                                    place.setItemCount(items.size());
                                    finalRs.add(place);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return finalRs;
    }

    /**
     * Lấy tất cả các mặt hàng của điểm thu thập đã chỉ định nhưng chỉ thuộc kiểu kỳ cho trước
     *
     * @param placeId
     * @return
     */
    public List<CpiItem> getCpiItemByPlaceAndPeriodType(Long placeId, Long periodTypeId) {
        // Only active requests are read (the flag is false); the item order is that of
        // itemDao.getCpiItemByIds, not of the requests.
        List<CpiRequest> requests = requestDao.getRequestByPlaceAndPeriodType(placeId, periodTypeId, false);
        List<Long> itemIds = new ArrayList<Long>();
        for (CpiRequest r : requests) {
            itemIds.add(r.getItemId());
        }

        List<CpiItem> rs = itemDao.getCpiItemByIds(itemIds);

        // A non-empty place-specific name from a request replaces the catalog name on the returned
        // item, and the first matching request wins.
        for (CpiItem i : rs) {
            for (CpiRequest r : requests) {
                if (r.getPlaceItemName() != null &&
                        !"".equals(r.getPlaceItemName()) &&
                        i.getId() != null &&
                        i.getId().equals(r.getItemId())) {
                    i.setItemName(r.getPlaceItemName());
                    break;
                }
            }
        }

        return rs;
    }

    /**
     * Lấy thông tin Item dựa trên Id
     *
     * @param itemId
     * @return
     */
    public CpiItem getCpiItemById(Long itemId) {
        CpiItem item = itemDao.getById(itemId);
        if (item != null) {
            if (item.getUnitId() != null && item.getUnitId() > 0) {
                CpiUnit unit = unitDao.getById(item.getUnitId());
                if (unit != null) {
                    item.setUnitCode(unit.getUnitCode());
                }
            }

            if (item.getObservionId() != null && item.getObservionId() > 0) {
                CpiObservion observation = observionDao.getById(item.getObservionId());
                if (observation != null) {
                    item.setObservionCode(observation.getObservionCode());
                }
            }
        }

        return item;
    }

    /**
     * Lấy danh sách phiếu thu thập của user theo kỳ chỉ định
     *
     * @param loginName
     * @param periodId
     * @return
     */
    public List<CpiEnquiry> getCpiEnquiryByUserAndPeriod(String loginName, Long periodId) {
        List<CpiEnquiry> rs = enquiryDao.getByUserAndPeriod(loginName, periodId);
        for (CpiEnquiry enquiry : rs) {
            CpiPlace place = placeDao.getById(enquiry.getPlaceId());
            if (place != null) {
                enquiry.setPlaceCode(place.getPlaceCode());
                enquiry.setPlaceName(place.getPlaceName());

                enquiry.setPlaceIsTt(place.getIsTt());
            }

            List<CpiResult> results = resultDao.getByEnquiryAndIsActive(enquiry.getMobileCode(), 0);
            enquiry.setExistFailResult(results != null && results.size() > 0);
        }

        return rs;
    }

    /**
     * Lấy danh sách kết quả của phiếu thu thập
     *
     * @param enquiryMobileCode
     * @return
     */
    public List<CpiResult> getCpiResultsByEnquiry(String enquiryMobileCode) {
        CpiEnquiry enquiry = enquiryDao.getById(enquiryMobileCode);

        List<CpiResult> rs = resultDao.getByEnquiry(enquiryMobileCode);
        for (CpiResult r : rs) {
            CpiItemProvince itemProvince = itemProvinceDao.getByItemId(r.getItemId());
            CpiItem item = itemDao.getById(r.getItemId());

            // A result whose item row is missing keeps its code, name and unit code unset.
            r.setItemCode(item != null ? item.getItemCode() : null);
            // A non-empty province replacement name wins over the catalog name.
            if (itemProvince != null &&
                    itemProvince.getReplaceName() != null &&
                    !"".equals(itemProvince.getReplaceName())) {
                r.setItemName(itemProvince.getReplaceName());
            } else if (item != null) {
                r.setItemName(item.getItemName());
            }

            // get mã đơn vị từ cpiunitobservation
            if (item != null && (item.getUnitObservationId() != null || item.getUnitId() != null)) {
                // The unit-observation code is preferred; the plain unit code is used when the
                // item has no observation id or its row is missing.
                CpiUnitObservation uo = getCpiUnitObservationById(item.getUnitObservationId());
                if (uo != null) {
                    r.setUnitCode(uo.getUnitObservationCode());
                } else if (item.getUnitId() != null) {
                    // lấy đơn vị từ cpiunit
                    CpiUnit unit = unitDao.getById(item.getUnitId());
                    if (unit != null) {
                        r.setUnitCode(unit.getUnitCode());
                    }
                }
            }

            // The previous price is looked up from the enquiry's own creator, place and period,
            // with the result's create time as the reference date.
            if (enquiry != null) {
                CpiResult lastResult = getLatestResultOfItemAtPlace(
                        enquiry.getCreator(),
                        CommonUtil.cpiTime2Date(r.getCreateTime()),
                        enquiry.getPlaceId(),
                        r.getItemId(),
                        enquiry.getPeriodId());

                if (lastResult != null) {
                    r.setLastPrice(lastResult.getPrice());
                }
            }
        }

        return rs;
    }

    /**
     * Lấy tất cả các đơn vị tính cùng type
     *
     * @param toUnitId
     * @return
     */
    public List<CpiUnit> getCpiUnitByConvert(Long toUnitId, boolean includeInactive) {
        List<CpiUnitConvert> unitConverts = unitConvertDao.getByToUnit(toUnitId, includeInactive);

        List<Long> ids = new ArrayList<Long>();
        for (CpiUnitConvert uc : unitConverts) {
            ids.add(uc.getFromUnitId());
        }

        return unitDao.getByIds(ids);
    }

    /**
     * Lấy đơn vị dựa trên id.
     *
     * @param id
     * @return
     */
    public CpiUnit getCpiUnitById(Long id) {
        return unitDao.getById(id);
    }

    /**
     * Lấy quan sát dựa trên Id.
     *
     * @param id
     * @return
     */
    public CpiObservion getCpiObservionById(Long id) {
        return observionDao.getById(id);
    }

    /**
     * Thêm mới phiếu thu thập
     *
     * @param cpiEnquiry
     * @return
     */
    public CpiEnquiry insertCpiEnquiryWithResults(CpiEnquiry cpiEnquiry, List<CpiResult> cpiResults, boolean isTemporary) {
        // The enquiry is inserted first so each result can take its mobile code; if that insert
        // returns null, no results are written.
        CpiEnquiry insertedEnquiry = enquiryDao.insertCpiEnquiry(cpiEnquiry, isTemporary);
        if (insertedEnquiry == null) {
            return null;
        }
        for (CpiResult result : cpiResults) {
            // Each result gets a fresh mobile code here, replacing any the caller set.
            result.setMobileCode(CommonUtil.createMobileCode(mContext));
            result.setEnquiryMobileCode(insertedEnquiry.getMobileCode());
            resultDao.create(result);
        }

        return insertedEnquiry;
    }

    /**
     * Thêm mới kết quả thu thập
     *
     * @param result
     * @return
     */
    public CpiResult insertCpiResult(CpiResult result, boolean isTemporary) {
        return resultDao.createCpiResult(result, isTemporary);
    }

    /**
     * Cập nhật kết quả thu thập
     *
     * @param result
     * @return
     */
    public CpiResult updateCpiResult(CpiResult result, boolean isTemporary) {
        return resultDao.updateCpiResult(result, isTemporary);
    }

    /**
     * Cập nhật phiếu thu thập
     *
     * @param cpiEnquiry
     * @return
     */
    public CpiEnquiry updateCpiEnquiry(CpiEnquiry cpiEnquiry, boolean isSyncAsCreate) {
        return enquiryDao.updateCpiEnquiry(cpiEnquiry, isSyncAsCreate);
    }

    /**
     * Đếm số data đang chờ check.
     *
     * @return
     */
    public int countWaitingData() {
        // -1 means the count failed, which tells it apart from 0 rows waiting.
        int size = -1;

        try {
            size = historySynDao.getHistoryChange().size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Cập nhật điểm thu thập
     *
     * @param place
     */
    public int updateCpiPlace(CpiPlace place) {
        return placeDao.update(place);
    }

    /**
     * Lấy điểm thu thập theo id
     *
     * @param placeId
     * @return
     */
    public CpiPlace getCpiPlaceById(Long placeId) {
        return placeDao.getById(placeId);
    }

    /**
     * Lấy tỉnh/thành theo id
     */
    public CpiProvince getCpiProvinceById(Long provinceId) {
        return provinceDao.getById(provinceId);
    }

    /**
     * Finds this item's result in the latest enquiry at the place before a reference time, or null
     * if there is none.
     */
    public CpiResult getLatestResultOfItemAtPlace(String user, Date date, Long placeId, Long itemId, Long periodId) {
        // try to load the current enquiry of the user at the place in this period, if it exists
        CpiEnquiry currentEnquiry = enquiryDao.getByUserPlacePeriod(user, placeId, periodId);

        // The user's own enquiry in the period gives the reference time, so the match is the
        // enquiry before it, not the current one; otherwise the given date is used.
        Long cpiTime = 0L;
        if (currentEnquiry != null) {
            cpiTime = currentEnquiry.getCreateTime();
        } else {
            cpiTime = CommonUtil.date2CpiTimeLong(date);
        }

        CpiEnquiry enquiry = enquiryDao.getLatestEnquiry(cpiTime, placeId);
        if (enquiry == null) {
            return null;
        }

        List<CpiResult> results = resultDao.getByEnquiry(enquiry.getMobileCode());
        // Only the first result for the item in that enquiry is returned.
        for (CpiResult result : results) {
            if (result.getItemId() != null &&
                    result.getItemId().compareTo(itemId) == 0) {
                return result;
            }
        }

        return null;
    }

    /**
     * Get CpiUnitObservation by id
     **/
    public CpiUnitObservation getCpiUnitObservationById(Long id) {
        // An item without an observation unit has none to look up.
        return id == null ? null : unitObservationDao.getById(id);
    }

    /**
     * Get CpiItemProvince by item id
     *
     * @param itemId
     * @return
     */
    public CpiItemProvince getCpiItemProvinceByItemId(Long itemId) {
        return itemProvinceDao.getByItemId(itemId);
    }

    public List<CpiMessage> getAllCpiMessages() {
        // The message DAO is fetched on each call rather than kept as a field.
        CpiMessageDao cpiMessageDao = CpiMessageDao.getInstance(mContext);
        return cpiMessageDao.getAll();
    }
}

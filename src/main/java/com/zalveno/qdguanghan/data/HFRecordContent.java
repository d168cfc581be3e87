/*
 * A content item extended with the fields of a saved user record, such as history or favorite, and
 * with its own database columns. The record fields are a record type, three extra strings, a play
 * position and a duration. The static factories build a record from a content detail, list item,
 * sale detail or result row. On save, mergeFrom lets non-empty incoming values overwrite stored
 * ones. appendColumnDefs, toValues and fromCursor define, write and read the same columns, so they
 * must stay in step. open turns a record back into navigation, picking a player, detail, menu,
 * goods or link screen by content type.
 */
package com.zalveno.qdguanghan.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Settings;
import com.zalveno.qdguanghan.activity.ContentActivity;
import com.zalveno.qdguanghan.activity.LinkActivity;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.activity.StartActivity;
import com.zalveno.qdguanghan.db.ResultContent;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HFRecordContent extends GetContentListData.Content {
    public interface ExpandField extends GetContentListData.Content.Fields {

    }

    /**
     * Groups records by kind; together with contentid or package_name it identifies the row when
     * HFRecordManager saves.
     */
    private String recordType = null;

    private String extra1 = null;

    private String extra2 = null;

    private String extra3 = null;

    /**
     * Play position and duration are kept as strings, matching their TEXT columns.
     */
    private String position = null;

    private String duration = null;

    private String extra4 = null;

    public HFRecordContent() {
    }

    public HFRecordContent(GetContentListData.Content base) {
        super(base);
    }

    /**
     * Starts an empty record with only its record type and content type set; the other factories
     * fill more fields on top of it.
     */
    public static HFRecordContent createRecord(String recordType, ContentBase.ContentType contentType) {
        HFRecordContent record = new HFRecordContent();
        record.setRecordType(recordType);
        record.setContentType(contentType);
        return record;
    }

    public static HFRecordContent fromContentDetail(String recordType, GetContentDetailData.Content detail) {
        // The detail's numeric content type is turned into a string and looked up. When fromValue
        // yields null, no record is built and null is returned, so callers must check the result.
        ContentBase.ContentType contentType = ContentBase.ContentType.fromValue(String.valueOf(detail.getContentType()));
        if (null == contentType) {
            return null;
        }
        HFRecordContent record = createRecord(recordType, contentType);
        record.setContentId(detail.getContentId());
        record.setContentName(detail.getContentName());
        record.setPlayUrl(detail.getPlayUrl());
        record.setPosterUrl(detail.getPosterUrl());
        record.setImageUrl(detail.getImageUrl());
        return record;
    }

    public static HFRecordContent fromContent(String recordType, GetContentListData.Content content) {
        // Starts from the base class's constructor that takes the list item, and then only sets
        // the record type.
        HFRecordContent record = new HFRecordContent(content);
        record.setRecordType(recordType);
        return record;
    }

    public static HFRecordContent fromSaleDetail(String recordType, GetSaleDetailData.Content detail) {
        // A sale detail always becomes a SHOP record. seriesId takes the first series id, which
        // open later uses to choose between the player and the goods detail screen.
        HFRecordContent record = createRecord(recordType, ContentBase.ContentType.SHOP);
        record.setContentId(detail.getContentId());
        record.setContentName(detail.getContentName());
        record.setPrice(detail.getPrice());
        record.setOriginalPrice(detail.getOriginalPrice());
        record.setSalesCount(detail.getSalesCount());
        record.setSeriesId(detail.getFirstSerieId());
        record.setPosterUrl(detail.getPosterUrl());
        record.setImageUrl(detail.getImageUrl());
        record.setPlayUrl(detail.getPlayUrl());
        record.setStock(detail.getStock());
        return record;
    }

    public static HFRecordContent fromResultContent(String recordType, ResultContent content) {
        ContentBase.ContentType contentType = content.getContentType();
        if ("333".equals(contentType)) {
            contentType = ContentBase.ContentType.APP;
        }
        if (null == contentType) {
            return null;
        }
        HFRecordContent record = HFRecordContent.createRecord(recordType, contentType);
        record.setContentId(content.getContentId());
        record.setContentName(content.getContentName());
        record.setPackageName(content.getPackageName());
        // The play count is stored in the seriesId field as text, e.g. 42 becomes "42".
        record.setSeriesId(String.valueOf(content.getPlayCount()));
        return record;
    }

    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        // package_name is written here to match the column this class adds in appendColumnDefs;
        // super.toValues fills the base columns first.
        values.put("package_name", getPackageName());
        values.put("record_type", recordType);
        values.put("extra1", extra1);
        values.put("extra2", extra2);
        values.put("extra3", extra3);
        values.put("position", position);
        values.put("duration", duration);
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        // Each name must match a column added in appendColumnDefs, because getColumnIndex is
        // passed straight to getString.
        recordType = cursor.getString(cursor.getColumnIndex("record_type"));
        extra1 = cursor.getString(cursor.getColumnIndex("extra1"));
        extra2 = cursor.getString(cursor.getColumnIndex("extra2"));
        extra3 = cursor.getString(cursor.getColumnIndex("extra3"));
        position = cursor.getString(cursor.getColumnIndex("position"));
        duration = cursor.getString(cursor.getColumnIndex("duration"));
    }

    public String getDuration() {
        return duration;
    }

    public String getPosition() {
        return position;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getExtra4() {
        return extra4;
    }

    public void open(Context context) {
        // intent stays null for TV and MOVIE, which start their screen themselves, and for unknown
        // types, which only show a toast; in those cases the final startActivity is skipped.
        Intent intent = null;
        switch (getContentType()) {
            case NEWS:
            case VIDEO:
            case LIVE:
            case LIVECHANNEL:
            case SHOW: {
                PlayInfoFactory factory = PlayInfoFactory.getInstance();
                // Settings is built from the application context here and supplies the rate tag
                // for the play intent.
                Settings mSettings = new Settings(context.getApplicationContext());
                intent = factory.createPlayIntent(context, this, 0, mSettings.getTagRate(), 0, "", "", "");
            }
            break;

            case SUBMENU: {
                // A submenu opens the start screen with a JSON string such as {"contentid":"123"}
                // in the data extra.
                intent = new Intent(context, StartActivity.class);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("contentid", getContentId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                intent.putExtra("data", jsonObject.toString());
            }
            break;

            case TV:
            case MOVIE: {
                ContentActivity.start(context, getContentId());
            }
            break;

            case SHOP: {
                // Jump type 1 skips the series check and goes straight to the goods detail screen.
                if (getJumpType() == 1) {
                    intent = new Intent();
                } else {
                    // A series id that is non-empty and not "0" opens the player: "12" plays,
                    // while "" or "0" falls through to the goods detail screen. getSeriesId must
                    // not return null here.
                    if (getSeriesId().length() > 0 && !getSeriesId().equals("0")) {
                        PlayInfoFactory factory = PlayInfoFactory.getInstance();
                        Settings mSettings = new Settings(context);
                        intent = factory.createPlayIntent(context, this, 0, mSettings.getTagRate(), 0, getPlayUrl(), "", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("smallToLarge", true);
                        intent.putExtra("showToastOnExit", true);
                        // This break leaves the switch before the goods detail setup below, so the
                        // play intent keeps its own target screen.
                        break;
                    } else {
                        intent = new Intent();
                    }
                }

                // The jump-type-1 path and the no-series path both reach here with an empty Intent
                // and are pointed at the goods detail screen.
                intent.setClass(context, ShopDetailActivityV2.class);
                intent.putExtra("contentid", getContentId());
            }
            break;
            case URL: {
                intent = new Intent(context, LinkActivity.class);
                intent.putExtra("linkUrl", getLinkUrl());
                intent.putExtra("contentID", getContentId());
                intent.putExtra("contentName", getContentName());
            }
            break;

            // Any other content type, such as APP, only shows an error toast and starts nothing.
            default: {
                Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
            }
            break;
        }

        if (null != intent) {
            context.startActivity(intent);
        }
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    /**
     * Merges an incoming record into this stored one before it is written back. The content id
     * changes only when this one is empty or "-1"; it becomes "-1" if the incoming one is empty
     * too. Strings are replaced only by non-empty incoming values and objects only by non-null
     * ones, so a sparse update keeps the stored fields.
     */
    void mergeFrom(HFRecordContent that) {
        if (TextUtils.isEmpty(getContentId()) || "-1".equals(getContentId())) {
            setContentId(TextUtils.isEmpty(that.getContentId()) ? "-1" : that.getContentId());
        }
        if (!TextUtils.isEmpty(that.getContentName())) {
            setContentName(that.getContentName());
        }
        if (!TextUtils.isEmpty(that.getDescription())) {
            setDescription(that.getDescription());
        }
        if (that.getContentType() != null) {
            setContentType(that.getContentType());
        }
        if (!TextUtils.isEmpty(that.getImageUrl())) {
            setImageUrl(that.getImageUrl());
        }
        if (!TextUtils.isEmpty(that.getPosterUrl())) {
            setPosterUrl(that.getPosterUrl());
        }
        if (!TextUtils.isEmpty(that.getPlayUrl())) {
            setPlayUrl(that.getPlayUrl());
        }
        if (!TextUtils.isEmpty(that.getSubtitle())) {
            setSubtitle(that.getSubtitle());
        }
        // Score, year and both episode counts are always copied, even when the incoming record
        // never set them.
        setScore(that.getScore());
        setYear(that.getYear());
        setEpisodeCount(that.getEpisodeCount());
        setUpdatedEpisode(that.getUpdatedEpisode());
        if (!TextUtils.isEmpty(that.getPackageName())) {
            setPackageName(that.getPackageName());
        }
        if (!TextUtils.isEmpty(that.getLinkUrl())) {
            setLinkUrl(that.getLinkUrl());
        }
        if (!TextUtils.isEmpty(that.getLabel())) {
            setLabel(that.getLabel());
        }
        if (!TextUtils.isEmpty(that.getIconUrl())) {
            setIconUrl(that.getIconUrl());
        }
        if (that.getExtraInfo() != null) {
            setExtraInfo(that.getExtraInfo());
        }
        // Price, original price and sales count always end up equal to the incoming values; the
        // comparison only skips setting a value that is already the same.
        if (getPrice() != that.getPrice()) {
            setPrice(that.getPrice());
        }
        if (getOriginalPrice() != that.getOriginalPrice()) {
            setOriginalPrice(that.getOriginalPrice());
        }
        if (getSalesCount() != that.getSalesCount()) {
            setSalesCount(that.getSalesCount());
        }
        if (!TextUtils.isEmpty(that.getSeriesId())) {
            setSeriesId(that.getSeriesId());
        }
        // The record's own fields follow the same rule: an incoming position of "" keeps a stored
        // "1200", while "1500" replaces it.
        if (!TextUtils.isEmpty(that.recordType)) {
            this.recordType = that.recordType;
        }
        if (!TextUtils.isEmpty(that.extra1)) {
            this.extra1 = that.extra1;
        }
        if (!TextUtils.isEmpty(that.extra2)) {
            this.extra2 = that.extra2;
        }
        if (!TextUtils.isEmpty(that.extra3)) {
            this.extra3 = that.extra3;
        }
        if (!TextUtils.isEmpty(that.getPosition())) {
            this.position = that.getPosition();
        }
        if (!TextUtils.isEmpty(that.getDuration())) {
            this.duration = that.getDuration();
        }
    }

    @Override
    public void appendColumnDefs(ArrayList<String> colDefs) {
        super.appendColumnDefs(colDefs);
        colDefs.add("package_name TEXT");
        colDefs.add("record_type TEXT");
        colDefs.add("extra1 TEXT");
        colDefs.add("extra2 TEXT");
        colDefs.add("extra3 TEXT");
        colDefs.add("position TEXT");
        colDefs.add("duration TEXT");
    }
}

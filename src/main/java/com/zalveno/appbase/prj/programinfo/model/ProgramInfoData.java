package com.zalveno.appbase.prj.programinfo.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.programinfo.protocol.ProgramInfoProtocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramInfoData extends ModelBase {

    private static String fixPicUrl(String picUrl) {
        String host = ProgramInfoProtocol.host;
        if (TextUtils.isEmpty(picUrl)) {
            return picUrl;
        }
        if (!picUrl.contains("http://")) {
            return "http://" + host + picUrl;
        }
        return picUrl;
    }

    /**
     * Program is both a JSON model and a database row: toValues, fromCursor and appendColumnDefs
     * must list the same twenty columns, with the program id under column "id".
     */
    public static class Program extends Model {
        /**
         * Declares no field names beyond Model.Fields.
         */
        public interface Fields extends Model.Fields {

        }

        /**
         * Back-reference set by the container's fromJson; it is not written to or read from the
         * database.
         */
        private ProgramInfoData programInfo = null;

        private String actor = "";
        /**
         * -1 marks an int never loaded; after fromJson a missing key gives 0 instead, since optInt
         * defaults to 0.
         */
        private int clickNum = -1;
        private String cpCode = "";
        private String description = "";
        private String director = "";
        private String engname = "";
        private int programId = -1;
        private int isFree = -1;
        private String language = "";
        private int module = -1;
        private String name = "";
        private int nodeId = -1;
        private String picUrl = "";
        private String pubtime = "";
        private int rateType = -1;
        private String region = "";
        private int showType = -1;
        private int totalServal = -1;
        private String viewPoint = "";
        private String year = "";

        @Override
        public void toValues(ContentValues values) {
            // Base columns come first; each key here must match a name in appendColumnDefs and in
            // fromCursor.
            super.toValues(values);
            values.put("actor", actor);
            values.put("clickNum", clickNum);
            values.put("cpCode", cpCode);
            values.put("description", description);
            values.put("director", director);
            values.put("engname", engname);
            values.put("id", programId);
            values.put("isFree", isFree);
            values.put("language", language);
            values.put("module", module);
            values.put("name", name);
            values.put("nodeId", nodeId);
            values.put("picUrl", picUrl);
            values.put("pubtime", pubtime);
            values.put("rateType", rateType);
            values.put("region", region);
            values.put("showType", showType);
            values.put("totalServal", totalServal);
            values.put("viewPoint", viewPoint);
            values.put("year", year);
        }

        @Override
        public void fromCursor(Cursor cursor) {
            // getColumnIndex returns -1 for a column absent from the query, so the cursor must
            // select every column declared in appendColumnDefs.
            super.fromCursor(cursor);
            actor = cursor.getString(cursor.getColumnIndex("actor"));
            clickNum = cursor.getInt(cursor.getColumnIndex("clickNum"));
            cpCode = cursor.getString(cursor.getColumnIndex("cpCode"));
            description = cursor.getString(cursor
                    .getColumnIndex("description"));
            director = cursor.getString(cursor.getColumnIndex("director"));
            engname = cursor.getString(cursor.getColumnIndex("engname"));
            programId = cursor.getInt(cursor.getColumnIndex("id"));
            isFree = cursor.getInt(cursor.getColumnIndex("isFree"));
            language = cursor.getString(cursor.getColumnIndex("language"));
            module = cursor.getInt(cursor.getColumnIndex("module"));
            name = cursor.getString(cursor.getColumnIndex("name"));
            nodeId = cursor.getInt(cursor.getColumnIndex("nodeId"));
            picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
            pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
            rateType = cursor.getInt(cursor.getColumnIndex("rateType"));
            region = cursor.getString(cursor.getColumnIndex("region"));
            showType = cursor.getInt(cursor.getColumnIndex("showType"));
            totalServal = cursor.getInt(cursor
                    .getColumnIndex("totalServal"));
            viewPoint = cursor.getString(cursor
                    .getColumnIndex("viewPoint"));
            year = cursor.getString(cursor.getColumnIndex("year"));
        }

        @Override
        public boolean fromJson(JSONObject jsonObj) {
            // Fields change only when the base parse succeeds; otherwise the -1 and empty-string
            // defaults, or earlier values, remain.
            if (super.fromJson(jsonObj)) {
                actor = jsonObj.optString("actor");
                clickNum = jsonObj.optInt("clickNum");
                cpCode = jsonObj.optString("cpCode");
                description = jsonObj.optString("description");
                director = jsonObj.optString("director");
                engname = jsonObj.optString("engname");
                programId = jsonObj.optInt("id");
                isFree = jsonObj.optInt("isFree");
                language = jsonObj.optString("language");
                module = jsonObj.optInt("module");
                name = jsonObj.optString("name");
                nodeId = jsonObj.optInt("nodeId");
                // Unlike Recommend, this picUrl is stored as received, without fixPicUrl.
                picUrl = jsonObj.optString("picUrl");
                pubtime = jsonObj.optString("pubtime");
                rateType = jsonObj.optInt("rateType");
                region = jsonObj.optString("region");
                showType = jsonObj.optInt("showType");
                totalServal = jsonObj.optInt("totalServal");
                viewPoint = jsonObj.optString("viewPoint");
                year = jsonObj.optString("year");
                return true;
            }
            return false;
        }

        @Override
        public void appendColumnDefs(ArrayList<String> dest) {
            // NUMERIC columns pair with the int fields and TEXT with the strings; a new field
            // needs matching entries here, in toValues and in fromCursor.
            super.appendColumnDefs(dest);
            dest.add("actor TEXT");
            dest.add("clickNum NUMERIC");
            dest.add("cpCode TEXT");
            dest.add("description TEXT");
            dest.add("director TEXT");
            dest.add("engname TEXT");
            dest.add("id NUMERIC");
            dest.add("isFree NUMERIC");
            dest.add("language TEXT");
            dest.add("module NUMERIC");
            dest.add("name TEXT");
            dest.add("nodeId NUMERIC");
            dest.add("picUrl TEXT");
            dest.add("pubtime TEXT");
            dest.add("rateType NUMERIC");
            dest.add("region TEXT");
            dest.add("showType NUMERIC");
            dest.add("totalServal NUMERIC");
            dest.add("viewPoint TEXT");
            dest.add("year TEXT");
        }

        /**
         * Called by the container's fromJson after the program is parsed, whether or not that
         * parse succeeded.
         */
        public void setProgramInfo(ProgramInfoData programInfoData) {
            this.programInfo = programInfoData;

        }
    }

    /**
     * A tag is a ModelBase, so it also reads code, message and success, plus its rate, name and
     * list of sources.
     */
    public static class Tag extends ModelBase {
        /**
         * One entry of a tag's "source" array; after parsing, it gets a back-reference to the Tag
         * that holds it.
         */
        public static class Source extends ModelBase {
            private Tag tag;
            private String fileName = "";
            private String cdn = "";
            /**
             * Int fields start at 0, and optInt also gives 0 for a missing key, so absent and zero
             * values look the same.
             */
            private int length = 0;
            private int size = 0;
            private int fileId = 0;
            private int startTime = 0;
            private int endTime = 0;
            private int ppvId = 0;

            @Override
            public boolean fromJson(JSONObject jsonObj) {
                if (super.fromJson(jsonObj)) {
                    fileName = jsonObj.optString("fileName");
                    cdn = jsonObj.optString("cdn");
                    length = jsonObj.optInt("length");
                    size = jsonObj.optInt("size");
                    fileId = jsonObj.optInt("fileId");
                    startTime = jsonObj.optInt("startTime");
                    endTime = jsonObj.optInt("endTime");
                    ppvId = jsonObj.optInt("ppvId");
                    return true;
                }
                return false;
            }

            public void setTag(Tag tag) {
                this.tag = tag;
            }
        }

        private int rate = 0;
        private String tagName = "";

        private ProgramInfoData programInfo = null;

        private double weight = 0;

        /**
         * Each fromJson call appends to this list; nothing here clears it.
         */
        private ArrayList<Source> sources = new ArrayList<Source>();

        @Override
        public boolean fromJson(JSONObject jsonObj) {
            if (super.fromJson(jsonObj)) {
                rate = jsonObj.optInt("rate");
                // The JSON key is "tag", kept in tagName.
                tagName = jsonObj.optString("tag");
                // A missing or non-array "source" value leaves the list unchanged.
                JSONArray sourceArr = jsonObj.optJSONArray("source");
                if (sourceArr != null) {
                    Source source;
                    for (int i = 0; i < sourceArr.length(); i++) {
                        source = new Source();
                        // The Source is added whatever its fromJson returns.
                        source.fromJson(sourceArr.optJSONObject(i));
                        source.setTag(this);
                        sources.add(source);
                    }
                }
                return true;
            }
            return false;
        }

        public void setProgramInfo(ProgramInfoData programInfoData) {
            this.programInfo = programInfoData;

        }

    }

    /**
     * A recommendation entry; unlike Program, its picture path goes through fixPicUrl, so a
     * host-relative path becomes a full address.
     */
    public static class Recommend extends ModelBase {
        private String jsonUrl = "";
        private String name = "";
        private String picUrl = "";
        private String viewPoint = "";

        @Override
        public boolean fromJson(JSONObject jsonObj) {
            if (super.fromJson(jsonObj)) {
                // The JSON key is lower-case "jsonurl".
                jsonUrl = jsonObj.optString("jsonurl");
                name = jsonObj.optString("name");
                picUrl = fixPicUrl(jsonObj.optString("picUrl"));
                viewPoint = jsonObj.optString("viewPoint");
                return true;
            }
            return false;
        }
    }

    /**
     * Created once with the container, so repeated fromJson calls overwrite this same Program
     * while the tag and recommend lists keep growing.
     */
    private Program program = new Program();
    private ArrayList<Tag> tags = new ArrayList<Tag>();
    private ArrayList<Recommend> recommends = new ArrayList<Recommend>();

    @Override
    public boolean fromJson(JSONObject jsonObj) {
        // Returns false when the base parse fails or there is no "data" object; in the second case
        // code, message and success have already been read.
        if (super.fromJson(jsonObj)) {
            JSONObject data = jsonObj.optJSONObject("data");
            if (data != null) {
                // A "data" without a "program" object passes null to program.fromJson; the
                // back-reference is set either way.
                program.fromJson(data.optJSONObject("program"));
                program.setProgramInfo(this);

                JSONArray tagArr = data.optJSONArray("tag");
                if (tagArr != null) {
                    Tag tag;
                    int length = tagArr.length();
                    for (int i = 0; i < length; i++) {
                        tag = new Tag();
                        // Each Tag is added and linked to this container whatever its fromJson
                        // returns.
                        tag.fromJson(tagArr.optJSONObject(i));
                        tag.setProgramInfo(this);
                        tags.add(tag);
                    }
                }

                JSONArray recommendArr = data.optJSONArray("recommend");
                if (recommendArr != null) {
                    Recommend recommend;
                    int length = recommendArr.length();
                    for (int i = 0; i < length; i++) {
                        recommend = new Recommend();
                        // Recommends get no back-reference to this container, unlike Program and
                        // Tag.
                        recommend.fromJson(recommendArr.optJSONObject(i));
                        recommends.add(recommend);
                    }
                }
                return true;
            }
        }
        return false;
    }
}

/*
 * Holds eight free-text answers as ORMLite string columns, each also mapped to a JSON key by Gson.
 * It adds them to the server id, modify time and active flag inherited from CommonEntity.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Survey answers filled in on the device and posted to the server; each answer stays null when
 * left empty.
 */
@DatabaseTable(tableName = "CpiSurvey")
public class CpiSurvey extends CommonEntity {
    /**
     * The JSON key and the column name differ: Gson uses ANSWER1, while ORMLite names the column
     * after the field, answer1.
     */
    @SerializedName("ANSWER1")
    @DatabaseField(dataType = DataType.STRING)
    private String answer1;

    @SerializedName("ANSWER2")
    @DatabaseField(dataType = DataType.STRING)
    private String answer2;

    @SerializedName("ANSWER3")
    @DatabaseField(dataType = DataType.STRING)
    private String answer3;

    @SerializedName("ANSWER4")
    @DatabaseField(dataType = DataType.STRING)
    private String answer4;

    @SerializedName("ANSWER5")
    @DatabaseField(dataType = DataType.STRING)
    private String answer5;

    @SerializedName("ANSWER6")
    @DatabaseField(dataType = DataType.STRING)
    private String answer6;

    @SerializedName("ANSWER7")
    @DatabaseField(dataType = DataType.STRING)
    private String answer7;

    @SerializedName("ANSWER8")
    @DatabaseField(dataType = DataType.STRING)
    private String answer8;

    /**
     * There are setters only: the app writes the answers, and Gson and ORMLite read them through
     * the fields without getters.
     */
    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }

    public void setAnswer4(String answer4) {
        this.answer4 = answer4;
    }

    public void setAnswer5(String answer5) {
        this.answer5 = answer5;
    }

    public void setAnswer6(String answer6) {
        this.answer6 = answer6;
    }

    public void setAnswer7(String answer7) {
        this.answer7 = answer7;
    }

    public void setAnswer8(String answer8) {
        this.answer8 = answer8;
    }
}

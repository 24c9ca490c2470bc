/*
 * Parcelable group of question entries with a title and an icon resource, carried to the question
 * screen inside an Intent. Entries are appended with addQuestion and read back as the same live
 * list.
 */
package com.briredor.ui.customservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QuestionCategory implements Parcelable {
    public static final Creator<QuestionCategory> CREATOR = new Creator<QuestionCategory>() {
        @Override
        public QuestionCategory createFromParcel(Parcel in) {
            return new QuestionCategory(in);
        }

        @Override
        public QuestionCategory[] newArray(int size) {
            return new QuestionCategory[size];
        }
    };
    private String title;
    private int iconRes;
    private List<QuestionItem> questions = new ArrayList<>();

    public QuestionCategory(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them: title, icon resource, then the
     * typed question list. Reordering either side corrupts every field after the change.
     */
    private QuestionCategory(Parcel in) {
        title = in.readString();
        iconRes = in.readInt();
        // Replaces the initial empty list with a new one rebuilt through QuestionItem.CREATOR.
        questions = in.createTypedArrayList(QuestionItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(iconRes);
        dest.writeTypedList(questions);
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void addQuestion(QuestionItem question) {
        questions.add(question);
    }

    /**
     * Returns the internal list itself, so adapters that use it as their data see any later
     * addQuestion calls.
     */
    public List<QuestionItem> getQuestions() {
        return questions;
    }
}

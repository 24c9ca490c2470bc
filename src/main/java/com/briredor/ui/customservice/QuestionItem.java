package com.briredor.ui.customservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable question-and-answer pair carried inside QuestionCategory's typed list, so both
 * strings must pass through a Parcel in one fixed order.
 */
public class QuestionItem implements Parcelable {
    public static final Creator<QuestionItem> CREATOR = new Creator<QuestionItem>() {
        @Override
        public QuestionItem createFromParcel(Parcel in) {
            return new QuestionItem(in);
        }

        @Override
        public QuestionItem[] newArray(int size) {
            return new QuestionItem[size];
        }
    };
    private String question;
    private String answer;

    public QuestionItem(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    /**
     * Reads the question and then the answer, in the order writeToParcel writes them. Swapping
     * either side would swap the two texts after unmarshalling.
     */
    private QuestionItem(Parcel in) {
        question = in.readString();
        answer = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeString(answer);
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}

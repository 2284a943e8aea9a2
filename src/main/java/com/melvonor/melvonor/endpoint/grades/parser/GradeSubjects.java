/*
 * A single graded entry with a title, type, date, mark and comment, each kept as the plain string
 * from the JSON. GradeUpdateChecker pairs entries by title and reports a change only when the mark
 * differs. Every getter returns "" for a null field, so a missing mark and an empty one compare
 * equal.
 */
package com.melvonor.melvonor.endpoint.grades.parser;

import java.io.Serializable;

public class GradeSubjects implements Serializable {

    private String title;
    private String type;
    private String date;
    private String mark;
    private String comment;

    public String getComment() {
        return comment == null ? "" : comment;
    }

    public String getDate() {
        return date == null ? "" : date;
    }

    /**
     * Marks compare as text, so "12" and "12.0" count as different marks.
     */
    public String getMark() {
        return mark == null ? "" : mark;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GradeSubjects{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", date='" + date + '\'' +
                ", mark='" + mark + '\'' +
                ", comment='" + comment + '\'' +
                '}';
    }
}

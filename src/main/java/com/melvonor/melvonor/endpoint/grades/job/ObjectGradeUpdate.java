/*
 * Carries one grade-change report (added years, added modules, added grade entries and updated
 * grade entries) from the code that detects the changes to GradeUpdateDialogFragment. It is
 * Serializable so it can travel in a fragment argument Bundle, which also requires GradeSubjects
 * to be serializable.
 */
package com.melvonor.melvonor.endpoint.grades.job;

import com.melvonor.melvonor.endpoint.grades.parser.GradeSubjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjectGradeUpdate implements Serializable {

    public List<String> yearAdded = new ArrayList<>();
    public List<String> moduleAdded = new ArrayList<>();
    public List<GradeSubjects> contentAdded = new ArrayList<>();
    public List<GradeSubjects> contentUpdated = new ArrayList<>();

    /**
     * The given lists are stored as they are, not copied; passing null replaces the empty
     * defaults, and the dialog would then fail when it calls isEmpty.
     */
    public ObjectGradeUpdate(List<String> yearAdded, List<String> moduleAdded, List<GradeSubjects> contentAdded, List<GradeSubjects> contentUpdated) {
        this.yearAdded = yearAdded;
        this.moduleAdded = moduleAdded;
        this.contentAdded = contentAdded;
        this.contentUpdated = contentUpdated;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance of a subclass never equals an ObjectGradeUpdate.
        if (o == null || ObjectGradeUpdate.class != o.getClass()) return false;
        ObjectGradeUpdate that = (ObjectGradeUpdate) o;
        return ((this.yearAdded != null) ? this.yearAdded.equals(that.yearAdded) : that.yearAdded == null) &&
                ((this.moduleAdded != null) ? this.moduleAdded.equals(that.moduleAdded) : that.moduleAdded == null) &&
                ((this.contentAdded != null) ? this.contentAdded.equals(that.contentAdded) : that.contentAdded == null) &&
                ((this.contentUpdated != null) ? this.contentUpdated.equals(that.contentUpdated) : that.contentUpdated == null);
    }

    @Override
    public String toString() {
        return "ObjectGradeUpdate{" +
                "semesterAdded=" + yearAdded +
                ", ueAdded=" + moduleAdded +
                ", contentUpdated=" + contentUpdated +
                ", contentAdded=" + contentAdded +
                '}';
    }
}

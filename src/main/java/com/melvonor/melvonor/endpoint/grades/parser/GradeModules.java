/*
 * Holds one module's name and its subjects as parsed from the grades payload. The getters
 * substitute "" or a new empty list for null fields, so callers never see null. A list returned
 * for a null field is detached, so changes to it are not kept.
 */
package com.melvonor.melvonor.endpoint.grades.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GradeModules implements Serializable {

    String nameModule;
    List<GradeSubjects> subjectses;

    public String getNameModule() {
        return nameModule == null ? "" : nameModule;
    }

    public List<GradeSubjects> getSubjectses() {
        return subjectses == null ? new ArrayList<>() : subjectses;
    }

    public void setNameModule(String nameModule) {
        this.nameModule = nameModule;
    }

    public void setSubjectses(List<GradeSubjects> subjectses) {
        this.subjectses = subjectses;
    }

    @Override
    public String toString() {
        return "GradeModules{" +
                "nameModule='" + nameModule + '\'' +
                ", subjectses=" + subjectses +
                '}';
    }
}

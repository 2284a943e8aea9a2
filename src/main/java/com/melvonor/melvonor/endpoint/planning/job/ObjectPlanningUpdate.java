package com.melvonor.melvonor.endpoint.planning.job;

import com.melvonor.melvonor.endpoint.planning.adapter.PlanningResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The planning changes of one fetch: events added, removed, and moved (same uid, other time or
 * place). Serializable for the DialogActivity extra "planning", and stored as JSON in the
 * notification center.
 * @see PlanningUpdater
 */
public class ObjectPlanningUpdate implements Serializable {

    /**
     * PlanningUpdater sets this to the hash of the notification-center entry, so the dialog can
     * mark that entry seen.
     */
    public int id;

    public List<PlanningResponse> added = new ArrayList<>();
    public List<PlanningResponse> removed = new ArrayList<>();
    public List<PlanningResponse> moved = new ArrayList<>();

    public ObjectPlanningUpdate(List<PlanningResponse> added, List<PlanningResponse> removed, List<PlanningResponse> moved) {
        this.added = added;
        this.removed = removed;
        this.moved = moved;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEmpty() {
        return added.isEmpty() && removed.isEmpty() && moved.isEmpty();
    }
}

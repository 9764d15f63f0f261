/*
 * Collects departments into a parent-to-children index, then flattens it into a depth-first list
 * in which each department is followed by its subtree and siblings are ordered by sort number.
 * Departments can be added in any order, because a parent's child list is created the first time
 * it is mentioned, whether by the parent itself or by one of its children.
 */
package com.renlelia.qixin.utils;

import com.renlelia.qixin.service.Department;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Tree structure for department graph
 */
public class DepartmentTree {

    /**
     * Keyed by parent ID. The key "topDepartment" holds the departments with no parent ID, and
     * every added department also gets an entry, possibly empty, for its own children.
     */
    private HashMap<String, ArrayList<Department>> childrenByParent = new HashMap<>();

    public void addDepartment(Department department) {
        // A null or empty parent ID marks a top-level department. Adding the same department twice
        // lists it twice under its parent.
        if(department.getParentID() == null || department.getParentID().equals("")) {
            if(childrenByParent.containsKey("topDepartment")) {
                // Add to top level
                if(!childrenByParent.containsKey(department.getID())) {
                    childrenByParent.put(department.getID(), new ArrayList<Department>());
                }
                childrenByParent.get("topDepartment").add(department);
            } else {
                // New top department
                if(!childrenByParent.containsKey(department.getID())) {
                    childrenByParent.put(department.getID(), new ArrayList<Department>());
                }
                ArrayList<Department> topDepartments = new ArrayList<>();
                topDepartments.add(department);
                childrenByParent.put("topDepartment", topDepartments);
            }
        } else {
            // Not top level
            if(!childrenByParent.containsKey(department.getID())) {
                childrenByParent.put(department.getID(), new ArrayList<Department>());
            }
            if(childrenByParent.containsKey(department.getParentID())) {
                childrenByParent.get(department.getParentID()).add(department);
            } else {
                ArrayList<Department> parentDepartments = new ArrayList<>();
                parentDepartments.add(department);
                childrenByParent.put(department.getParentID(), parentDepartments);
            }
        }
    }

    /**
     * Only departments reachable from a top-level one are returned. A department whose ancestors
     * never lead to a top-level department is left out.
     */
    public List<Department> getAllDepartments() {
        List<Department> departments = new ArrayList<>();

        for(Department dept : getSortedChildren("topDepartment")) {
            departments.addAll(collectDescendants(dept));
        }

        return departments;
    }

    /**
     * Pre-order walk: with top-level A (sort 2) and B (sort 1), and C under B, the result is B, C,
     * A.
     */
    private ArrayList<Department> collectDescendants(Department department) {
        ArrayList<Department> departments = new ArrayList<>();
        departments.add(department);

        for(Department dept : getSortedChildren(department.getID())) {
            departments.addAll(collectDescendants(dept));
        }

        return departments;
    }

    private List<Department> getSortedChildren(String parentID) {
        List<Department> result = childrenByParent.get(parentID);
        if(result == null || result.isEmpty()) {
            result = Collections.emptyList();
        } else if(result.size() > 1) {
            // Sorts the stored list in place, so the index keeps that order afterwards.
            Collections.sort(result, new DepartmentComparator());
        }

        return result;
    }
}

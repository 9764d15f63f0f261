/*
 * Orders Department objects ascending by their sort number.
 */
package com.renlelia.qixin.utils;

import com.renlelia.qixin.service.Department;

import java.util.Comparator;

class DepartmentComparator implements Comparator {
    public DepartmentComparator() {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareBySortnum((Department) lhs, (Department) rhs);
    }

    public int compareBySortnum(Department lhs, Department rhs) {
        // The result is negative when lhs has the smaller sort number; for example, 2 against 5
        // gives -3.
        return lhs.getSortnum() - rhs.getSortnum();
    }
}

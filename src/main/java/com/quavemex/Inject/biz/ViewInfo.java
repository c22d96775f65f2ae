/*
 * Pairs value and parentId; equals and hashCode use just these two fields, so equal pairs hash
 * alike and can serve as map or set keys.
 */
package com.quavemex.Inject.biz;

final class ViewInfo {
    public int value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewInfo viewInfo = (ViewInfo) o;

        if (value != viewInfo.value) return false;
        if (parentId != viewInfo.parentId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = value;
        // For value 5 and parentId 2 the hash is 31 * 5 + 2 = 157.
        result = 31 * result + parentId;
        return result;
    }
}

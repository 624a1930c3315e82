/*
 * Immutable record of one runtime permission: its name, whether it was granted and whether a
 * rationale should be shown.
 */
package unnamed;

public class PermissionState {

    public final String name;
    public final boolean granted;
    public final boolean showRationale;

    public PermissionState(String name, boolean granted, boolean showRationale) {
        this.name = name;
        this.granted = granted;
        this.showRationale = showRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance never equals a PermissionState.
        if (o == null || PermissionState.class != o.getClass()) return false;

        PermissionState that = (PermissionState) o;

        if (granted != that.granted) return false;
        if (showRationale != that.showRationale) return false;
        // name must be non-null here and in hashCode, or a NullPointerException is thrown.
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // The fields are combined with multiplier 31, so granted=true and showRationale=false give
        // (h*31+1)*31+0, where h is name's hash.
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (showRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + showRationale +
                '}';
    }
}

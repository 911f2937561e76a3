// Stand-in for the support library's ActivityCompat, repackaged under rna.oz: only the callback
// interface that DasActivity implements.
package rna.oz.v4.app;

public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}

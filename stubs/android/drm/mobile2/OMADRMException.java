// Stand-in for the device's DRM engine.
package android.drm.mobile2;

public class OMADRMException extends Exception {
	public OMADRMException(String message) {
		super(message);
	}
}

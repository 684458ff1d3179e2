// Stand-in for the device's DRM engine: reads the content type from an OMA DRM v1 DCF file's header.
package android.drm.mobile2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class OMADRMManager {
	private static final OMADRMManager instance = new OMADRMManager();

	public static OMADRMManager getInstance() {
		return instance;
	}

	public String getMimeType(String path) throws OMADRMException, IOException {
		if (path == null)
			throw new IOException("no path");
		try (InputStream in = new FileInputStream(path)) {
			byte[] b = in.readNBytes(3 + 255 + 255);
			if (b.length > 2 && b[0] == 1 && b.length >= 3 + (b[1] & 255) + (b[2] & 255))
				return new String(b, 3, b[1] & 255, StandardCharsets.US_ASCII);
		}
		throw new OMADRMException(path + " is not DCF");
	}
}

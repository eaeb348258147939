/*
 * Holds a file's display name and content Uri. The two-argument constructor passes a null
 * post_param, which gives the e-mail attachment form.
 */
package mc.bluewave.cmap.models;

import android.net.Uri;

/**
 * A file to upload (part post_param of a multipart POST) or to attach to an e-mail.
 */
public class MultipartFileEntity {

	public String Name;
	public Uri uri;
	/**
	 * The multipart part name; null for an e-mail attachment.
	 */
	public String post_param;

	public MultipartFileEntity(String name, Uri uri) {
		this(name, uri, null);
	}

	public MultipartFileEntity(String name, Uri uri, String postParam) {
		this.Name = name;
		this.uri = uri;
		this.post_param = postParam;
	}
}

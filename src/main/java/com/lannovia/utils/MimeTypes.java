package com.lannovia.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

/**
 * MIME type of a file from its extension: a table of common types first, then the platform's map,
 * else "*&#47;*".
 */
public class MimeTypes {

	private static final HashMap<String, String> TYPES = new HashMap<String, String>();

	static {
		String[] pairs = {
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"bmp", "image/bmp", "webp", "image/webp", "heic", "image/heic",
				"mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "m4a", "audio/mp4",
				"aac", "audio/aac", "flac", "audio/flac", "amr", "audio/amr", "mid", "audio/midi",
				"mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
				"avi", "video/x-msvideo", "mov", "video/quicktime", "flv", "video/x-flv",
				"txt", "text/plain", "log", "text/plain", "csv", "text/csv", "xml", "text/xml",
				"htm", "text/html", "html", "text/html", "json", "application/json",
				"pdf", "application/pdf", "doc", "application/msword",
				"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"xls", "application/vnd.ms-excel",
				"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"ppt", "application/vnd.ms-powerpoint",
				"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
				"odt", "application/vnd.oasis.opendocument.text", "rtf", "application/rtf",
				"epub", "application/epub+zip",
				"apk", "application/vnd.android.package-archive",
				"zip", "application/zip", "rar", "application/x-rar-compressed", "tar", "application/x-tar",
				"gz", "application/gzip", "tgz", "application/gzip", "bz2", "application/x-bzip2",
				"7z", "application/x-7z-compressed", "jar", "application/java-archive"};
		for (int i = 0; i < pairs.length; i += 2) {
			TYPES.put(pairs[i], pairs[i + 1]);
		}
	}

	public static String getMimeType(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot < 0) {
			return "*/*";
		}
		String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
		String type = TYPES.get(ext);
		if (type == null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type != null ? type : "*/*";
	}
}

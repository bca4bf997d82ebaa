/*
 * Every constructor fills the same fields. Disk items take them from the File and from the lock
 * and favourite sets of AppState.database. Archive items go through initEntry, which builds the
 * path and decides from the entry name whether the item is a folder. The display helpers then work
 * only from name and directory: getType classifies by MIME type and extension, getIcon maps that
 * type to a drawable, and getSize formats through BackupTask.formatSize. Archive items have no
 * File and never read lock or favourite state.
 */
package com.lannovia.core.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.github.junrar.rarfile.FileHeader;
import com.lannovia.core.common.AppState;
import com.lannovia.core.util.BackupTask;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.utils.MimeTypes;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

import java.io.File;
import java.util.Locale;
import java.util.zip.ZipEntry;

/**
 * One row of a listing: a file or folder on disk, or an item inside a ZIP, TAR or RAR archive
 * being browsed. An archive item is named by the first path segment below its parent path; it is
 * a folder when the entry it was made from continues below that name.
 */
public class FileItem {

	private File file;
	private String name;
	private String path;
	private String entryName;
	private long size;
	private boolean directory;
	private boolean locked;
	private boolean favorite;
	private boolean zip;
	private boolean rar;
	private Context context;

	/** A file or folder on disk. name, when given, replaces the file's own name. */
	public FileItem(File file, String name, String parentPath, Context context) {
		this.file = file;
		this.context = context;
		this.path = file.getAbsolutePath();
		// The name falls back to the whole path when getName is empty, as for new File("/").
		this.name = name != null ? name : (file.getName().length() > 0 ? file.getName() : path);
		this.entryName = path;
		this.directory = file.isDirectory();
		this.size = directory ? 0 : file.length();
		// Before AppState.initialize there is no database, and lock and favourite stay false.
		if (AppState.database != null) {
			locked = AppState.database.isLocked(path);
			favorite = AppState.database.isFavorite(path);
		}
	}

	/** An item of a RAR archive, made from the first header found under it. */
	public FileItem(FileHeader header, String name, String parentPath, Context context) {
		String entry = header.isUnicode() ? header.getFileNameW() : header.getFileNameString();
		// "/" is chosen only when the name has slashes and no backslash; otherwise "\\" is used,
		// including for a name with neither. So "a/b.txt" gives "/" and "a\\b.txt" gives "\\".
		String sep = entry.contains("/") && !entry.contains("\\") ? "/" : "\\";
		initEntry(name, parentPath, entry, sep, header.getFullUnpackSize(), header.isDirectory(), context);
		this.rar = true;
	}

	/** An item of a TAR archive, made from the first entry found under it. */
	public FileItem(TarArchiveEntry entry, String name, String parentPath, Context context) {
		initEntry(name, parentPath, entry.getName(), "/", entry.getSize(), entry.isDirectory(), context);
	}

	/** An item of a ZIP archive, made from the first file entry found under it. */
	public FileItem(String parentPath, String name, String entryName, long size, Context context, ZipEntry entry) {
		initEntry(name, parentPath, entryName, "/", size, entry.isDirectory(), context);
		this.zip = true;
	}

	private void initEntry(String name, String parentPath, String entry, String sep, long size,
			boolean entryIsDir, Context context) {
		this.context = context;
		this.name = name;
		this.entryName = entry;
		// For example, parentPath "docs", name "img" and sep "/" give "docs/img"; with no parent
		// the path is just the name.
		this.path = (parentPath == null || parentPath.length() == 0) ? name : parentPath + sep + name;
		String full = entry;
		// Separators are trimmed at both ends so "/docs/img/" and "docs/img" compare alike.
		while (full.startsWith(sep)) {
			full = full.substring(1);
		}
		while (full.endsWith(sep)) {
			full = full.substring(0, full.length() - 1);
		}
		String own = path.startsWith(sep) ? path.substring(1) : path;
		// With path "docs/img", the entry "docs/img/a.png" starts with "docs/img/" and makes a
		// folder. The entry "docs/img" makes a folder only when the header says so. "docs/imgx/a"
		// does not match, because the separator is required.
		this.directory = full.startsWith(own + sep) || (entryIsDir && full.equals(own));
		this.size = directory ? 0 : size;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	/** The file on disk, null for an archive item. */
	public File getFile() {
		return file;
	}

	/** The full name of the archive entry this item was made from (the path for a disk file). */
	public String getEntryName() {
		return entryName;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/** Items of an archive are taken to exist, they were just listed. */
	public boolean exists() {
		return file == null || file.exists();
	}

	/** An entry inside a ZIP archive being browsed. */
	public boolean isZip() {
		return zip;
	}

	/** An entry inside a RAR archive being browsed. */
	public boolean isRar() {
		return rar;
	}

	/** "Folder", "Image", "App", "Music", "Video", "Document", "Archive" or "File". */
	public String getType() {
		if (directory) {
			return "Folder";
		}
		String mime = MimeTypes.getMimeType(name);
		// The extension is the text after the last dot, lower-cased, or "" with no dot; "a.tar.gz"
		// gives "gz".
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		// apk is tested first, so its MIME type cannot place it elsewhere. The media MIME tests
		// then come before the archive and document extension lists.
		if (ext.equals("apk")) {
			return "App";
		} else if (mime.startsWith("image/")) {
			return "Image";
		} else if (mime.startsWith("audio/")) {
			return "Music";
		} else if (mime.startsWith("video/")) {
			return "Video";
		} else if (ext.matches("zip|rar|tar|gz|tgz|bz2|7z|xz|jar")) {
			return "Archive";
		} else if (mime.startsWith("text/") || ext.matches("pdf|doc|docx|xls|xlsx|ppt|pptx|odt|ods|odp|rtf|epub")) {
			return "Document";
		}
		return "File";
	}

	/** Size text of a file, empty for a folder. */
	public String getSize() {
		if (directory) {
			return "";
		}
		return BackupTask.formatSize(size, context);
	}

	/** The MIME type of a file, "Folder" for a folder. */
	public String getInfo() {
		return directory ? "Folder" : MimeTypes.getMimeType(name);
	}

	/** The generic icon of the item's type. */
	public Drawable getIcon() {
		// Without either context getIcon returns null.
		Context ctx = context != null ? context : AppState.context;
		if (ctx == null) {
			return null;
		}
		String type = getType();
		int id;
		if (directory) {
			id = AppState.folderIcons[AppState.iconStyle];
		} else if (type.equals("Image")) {
			id = R.drawable.image_icon;
		} else if (type.equals("App")) {
			id = R.drawable.app_icon;
		} else if (type.equals("Music")) {
			id = R.drawable.music_icon_hd;
		} else if (type.equals("Video")) {
			id = R.drawable.video_icon_hd;
		} else if (type.equals("Archive")) {
			id = R.drawable.archive_icon_hd;
		} else if (name.toLowerCase(Locale.US).endsWith(".pdf")) {
			id = R.drawable.pdf_icon_hd;
		} else if (type.equals("Document")) {
			id = R.drawable.docs_icon_hd;
		} else {
			id = R.drawable.unknown_icon_hd;
		}
		return ctx.getResources().getDrawable(id);
	}
}

/*
 * Builds two static lookup tables keyed by lower-case file extension without the dot: one gives a
 * MIME type string and the other an icon drawable id from FileIcons. Both maps are empty until
 * initTables runs. A lookup that misses, including an upper-case key such as "DOCX", returns null,
 * so callers need their own fallback. The tables cover mostly the same extensions, but md, ps and
 * ai appear only in the icon table.
 */
package com.alranix.trunk.filetype;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
  // Keys are extensions, values are MIME types.
  public static Map<String, String> mimeByExtension = new HashMap<>();

  // Keys are extensions, values are icon ids
  public static Map<String, Integer> iconByExtension = new HashMap<>();

  /**
   * Fills both maps with put calls only. Because put replaces the value under an existing key, a
   * second call leaves the same contents, and the order of the calls has no effect on lookups.
   */
  public static void initTables() {
    // mime
	mimeByExtension.put("pdf", "application/pdf");
    // pps shares ppt's PowerPoint type, while pptx, docx and xlsx each get their own Office Open
    // XML type.
    mimeByExtension.put("ppt", "application/vnd.ms-powerpoint");
    mimeByExtension.put("pps", "application/vnd.ms-powerpoint");
    mimeByExtension.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    mimeByExtension.put("doc", "application/msword");
    mimeByExtension.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    mimeByExtension.put("xls", "application/vnd.ms-excel");
    mimeByExtension.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

    // Video extensions: mpeg, mpe and mpg all map to video/mpeg, and mpg4 maps to video/mp4 like
    // mp4.
    mimeByExtension.put("3gp", "video/3gpp");
    mimeByExtension.put("asf", "video/x-ms-asf");
    mimeByExtension.put("avi", "video/x-msvideo");
    mimeByExtension.put("m4u", "video/vnd.mpegurl");
    mimeByExtension.put("m4v", "video/x-m4v");
    mimeByExtension.put("mov", "video/quicktime");
    mimeByExtension.put("mp4", "video/mp4");
    mimeByExtension.put("mpeg", "video/mpeg");
    mimeByExtension.put("mpe", "video/mpeg");
    mimeByExtension.put("mpg", "video/mpeg");
    mimeByExtension.put("mpg4", "video/mp4");

    // Audio types: mp3 and mp2 share audio/x-mpeg, and m4p, m4b and m4a share audio/mp4a-latm.
    // rmvb and wmv are also listed here and get audioIcon below, so both tables file them under
    // audio.
    mimeByExtension.put("mp3", "audio/x-mpeg");
    mimeByExtension.put("mp2", "audio/x-mpeg");
    mimeByExtension.put("mpga", "audio/mpeg");
    mimeByExtension.put("ogg", "audio/ogg");
    mimeByExtension.put("m4p", "audio/mp4a-latm");
    mimeByExtension.put("m4b", "audio/mp4a-latm");
    mimeByExtension.put("m4a", "audio/mp4a-latm");
    mimeByExtension.put("m3u", "audio/x-mpegurl");
    mimeByExtension.put("rmvb", "audio/x-pn-realaudio");
    mimeByExtension.put("wav", "audio/x-wav");
    mimeByExtension.put("wma", "audio/x-ms-wma");
    mimeByExtension.put("wmv", "audio/x-ms-wmv");

    // jpg and jpeg both map to image/jpeg.
    mimeByExtension.put("jpg", "image/jpeg");
    mimeByExtension.put("jpeg", "image/jpeg");
    mimeByExtension.put("png", "image/png");
    mimeByExtension.put("gif", "image/gif");
    mimeByExtension.put("bmp", "image/bmp");

    // Plain-text and source extensions map to text/plain, xml included; only htm and html get
    // text/html.
    mimeByExtension.put("txt", "text/plain");
    mimeByExtension.put("conf", "text/plain");
    mimeByExtension.put("cpp", "text/plain");
    mimeByExtension.put("h", "text/plain");
    mimeByExtension.put("htm", "text/html");
    mimeByExtension.put("html", "text/html");
    mimeByExtension.put("java", "text/plain");
    mimeByExtension.put("log", "text/plain");
    mimeByExtension.put("prop", "text/plain");
    mimeByExtension.put("rc", "text/plain");
    mimeByExtension.put("sh", "text/plain");
    mimeByExtension.put("c", "text/plain");
    mimeByExtension.put("xml", "text/plain");

    // 压缩文件
    mimeByExtension.put("zip", "application/zip");
    // Each archive extension has its own MIME type, but all five share zipIcon below.
    mimeByExtension.put("gz", "application/x-gzip");
    mimeByExtension.put("tar", "application/x-tar");
    mimeByExtension.put("tgz", "application/x-compressed");
    mimeByExtension.put("z", "application/x-compress");

    // Icons
    iconByExtension.put("pdf", FileIcons.pdfIcon);
    // Icons follow the same families as the MIME table: ppt, pps and pptx share pptIcon, doc and
    // docx share wordIcon, and xls and xlsx share excelIcon.
    iconByExtension.put("ppt", FileIcons.pptIcon);
    iconByExtension.put("pps", FileIcons.pptIcon);
    iconByExtension.put("pptx", FileIcons.pptIcon);
    iconByExtension.put("doc", FileIcons.wordIcon);
    iconByExtension.put("docx", FileIcons.wordIcon);
    iconByExtension.put("xls", FileIcons.excelIcon);
    iconByExtension.put("xlsx", FileIcons.excelIcon);

    // Every video extension above maps to videoIcon.
    iconByExtension.put("3gp", FileIcons.videoIcon);
    iconByExtension.put("asf", FileIcons.videoIcon);
    iconByExtension.put("avi", FileIcons.videoIcon);
    iconByExtension.put("m4u", FileIcons.videoIcon);
    iconByExtension.put("m4v", FileIcons.videoIcon);
    iconByExtension.put("mov", FileIcons.videoIcon);
    iconByExtension.put("mp4", FileIcons.videoIcon);
    iconByExtension.put("mpeg", FileIcons.videoIcon);
    iconByExtension.put("mpe", FileIcons.videoIcon);
    iconByExtension.put("mpg", FileIcons.videoIcon);
    iconByExtension.put("mpg4", FileIcons.videoIcon);

    // Every audio extension, rmvb and wmv included, maps to audioIcon.
    iconByExtension.put("mp3", FileIcons.audioIcon);
    iconByExtension.put("mp2", FileIcons.audioIcon);
    iconByExtension.put("mpga", FileIcons.audioIcon);
    iconByExtension.put("ogg", FileIcons.audioIcon);
    iconByExtension.put("rmvb", FileIcons.audioIcon);
    iconByExtension.put("m4p", FileIcons.audioIcon);
    iconByExtension.put("m4b", FileIcons.audioIcon);
    iconByExtension.put("m4a", FileIcons.audioIcon);
    iconByExtension.put("m3u", FileIcons.audioIcon);
    iconByExtension.put("rmvb", FileIcons.audioIcon);
    iconByExtension.put("wav", FileIcons.audioIcon);
    iconByExtension.put("wma", FileIcons.audioIcon);
    iconByExtension.put("wmv", FileIcons.audioIcon);

    iconByExtension.put("jpg", FileIcons.imageIcon);
    iconByExtension.put("jpeg", FileIcons.imageIcon);
    iconByExtension.put("png", FileIcons.imageIcon);
    iconByExtension.put("gif", FileIcons.imageIcon);
    iconByExtension.put("bmp", FileIcons.imageIcon);

    iconByExtension.put("txt", FileIcons.textIcon);
    iconByExtension.put("conf", FileIcons.textIcon);
    iconByExtension.put("cpp", FileIcons.textIcon);
    iconByExtension.put("h", FileIcons.textIcon);
    iconByExtension.put("htm", FileIcons.textIcon);
    // htm and html take textIcon, although their MIME type is text/html.
    iconByExtension.put("html", FileIcons.textIcon);
    iconByExtension.put("java", FileIcons.textIcon);
    iconByExtension.put("log", FileIcons.textIcon);
    iconByExtension.put("prop", FileIcons.textIcon);
    iconByExtension.put("rc", FileIcons.textIcon);
    iconByExtension.put("sh", FileIcons.textIcon);
    iconByExtension.put("c", FileIcons.textIcon);
    iconByExtension.put("xml", FileIcons.textIcon);

    // md, ps and ai have icons but no MIME entry. For example, a lookup of "md" gives markdownIcon
    // from iconByExtension and null from mimeByExtension.
    iconByExtension.put("md", FileIcons.markdownIcon);
    iconByExtension.put("ps", FileIcons.psIcon);
    iconByExtension.put("ai", FileIcons.aiIcon);

    // 压缩文件
    iconByExtension.put("zip", FileIcons.zipIcon);
    // gz, tar, tgz and z share zipIcon with zip.
    iconByExtension.put("gz", FileIcons.zipIcon);
    iconByExtension.put("tar", FileIcons.zipIcon);
    iconByExtension.put("tgz", FileIcons.zipIcon);
    iconByExtension.put("z", FileIcons.zipIcon);
  }
}

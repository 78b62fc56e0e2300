package com.alranix.trunk.filetype;

import com.alranix.trunk.ResourceIds;

/**
 * Drawable resource ids for file-type icons, taken from ResourceIds. defaultIcon is the only one
 * that MimeTypes never assigns to an extension.
 */
public interface FileIcons {
  int defaultIcon = ResourceIds.DrawableIds.ic_file_type_default;
  int imageIcon = ResourceIds.DrawableIds.ic_file_type_image;
  int videoIcon = ResourceIds.DrawableIds.ic_file_type_video;
  int audioIcon = ResourceIds.DrawableIds.ic_file_type_audio;
  int wordIcon = ResourceIds.DrawableIds.ic_file_type_word;
  int excelIcon = ResourceIds.DrawableIds.ic_file_type_excel;
  int pptIcon = ResourceIds.DrawableIds.ic_file_type_ppt;
  int pdfIcon = ResourceIds.DrawableIds.ic_file_type_pdf;
  int zipIcon = ResourceIds.DrawableIds.ic_file_type_zip;
  int textIcon = ResourceIds.DrawableIds.ic_file_type_text;
  int markdownIcon = ResourceIds.DrawableIds.ic_file_type_markdown;
  int psIcon = ResourceIds.DrawableIds.ic_file_type_ps;
  int aiIcon = ResourceIds.DrawableIds.ic_file_type_ai;
}

package com.alranix.trunk.filetype;

import com.alranix.trunk.R;

/**
 * Drawable resource ids for file-type icons, taken from R. defaultIcon is the only one
 * that MimeTypes never assigns to an extension.
 */
public interface FileIcons {
  int defaultIcon = R.drawable.ic_file_type_default;
  int imageIcon = R.drawable.ic_file_type_image;
  int videoIcon = R.drawable.ic_file_type_video;
  int audioIcon = R.drawable.ic_file_type_audio;
  int wordIcon = R.drawable.ic_file_type_word;
  int excelIcon = R.drawable.ic_file_type_excel;
  int pptIcon = R.drawable.ic_file_type_ppt;
  int pdfIcon = R.drawable.ic_file_type_pdf;
  int zipIcon = R.drawable.ic_file_type_zip;
  int textIcon = R.drawable.ic_file_type_text;
  int markdownIcon = R.drawable.ic_file_type_markdown;
  int psIcon = R.drawable.ic_file_type_ps;
  int aiIcon = R.drawable.ic_file_type_ai;
}

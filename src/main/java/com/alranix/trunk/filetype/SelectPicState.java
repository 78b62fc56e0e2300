package com.alranix.trunk.filetype;

import com.alranix.trunk.model.SelectPic;

import java.util.List;

import org.apache.cordova.CallbackContext;

/**
 * Process-wide holder for picture selection and transfer state. Callers read and change the public
 * fields directly.
 */
public class SelectPicState {
  private static SelectPicState instance;

  public String action = "";
  public String callbackName = "";
  public int selectLimit;
  public int selectMode;
  public boolean isMultiSelect = false;
  public boolean isUploading = false;
  public boolean isCancelled = false;
  public String currentPath = "";
  public int selectedCount;
  public List<SelectPic> selectedPics;

  public int fileType = -1;
  public int fileGroup = -1;
  public String fileName = "";
  public int fileSize = -1;

  public boolean isShared = false;
  public String shareLink = "";

  public CallbackContext callbackContext = null;
  public boolean isPending = false;

  private SelectPicState() {

  }

  /**
   * Created on the first call and reused after that. There is no locking.
   */
  public static SelectPicState getInstance() {
    if (instance == null) {
      instance = new SelectPicState();
    }
    return instance;
  }

  /**
   * Clears only the action and the callback. Selection and transfer fields keep their values.
   */
  public void clearCallback() {
    action = "";
    callbackContext = null;
  }

  /**
   * Puts the transfer fields back to the -1 and "" values they start with.
   */
  public void resetTransfer() {
    fileType = -1;
    fileGroup = -1;
    fileName = "";
    fileSize = -1;
  }
}

package com.alranix.trunk.filetype;

import com.alranix.trunk.model.SelectPic;

import java.util.List;

import org.apache.cordova.CallbackContext;

/**
 * Process-wide state shared by screens, plugins and services: the WeChat auth code, the push client
 * id, the pictures to browse and the target of a tapped notification. Callers read and change the
 * public fields directly.
 */
public class SelectPicState {
  private static SelectPicState instance;

  public String wxAuthCode = "";
  public String pushClientId = "";
  public int frameWidth;
  public int frameHeight;
  public boolean isAppLaunched = false;
  public boolean isUploading = false;
  public boolean showWebLoading = false;
  public String keyboardAction = "";
  public int browseIndex;
  public List<SelectPic> selectedPics;

  public int fileType = -1;
  public int fileGroup = -1;
  public String notifyTaskId = "";
  public int notifyProc = -1;

  public boolean isShared = false;
  public String launchRoute = "";

  public CallbackContext callbackContext = null;
  public boolean isPreviewOnly = false;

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
   * Clears only the WeChat auth code and the callback. The other fields keep their values.
   */
  public void clearCallback() {
    wxAuthCode = "";
    callbackContext = null;
  }

  /**
   * Puts the notification fields back to the -1 and "" values they start with.
   */
  public void resetNotification() {
    fileType = -1;
    fileGroup = -1;
    notifyTaskId = "";
    notifyProc = -1;
  }
}

/*
 * Update-check response: an integer isUpdate flag plus nested version details.
 */
package com.alranix.trunk.http.res;

public class CheckVersionRes {

    public VersionInfo versionInfo;
    public int isUpdate;

    public class VersionInfo {

        public String appVer;
        public int build;
        public String changeLog;
        public String filePath;
    }
}

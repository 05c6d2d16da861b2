/*
 * Plain data holder for a recommended app entry. Its public String fields cover the name, package
 * id, version, category, logo and download URLs, target path, size, OS version and two checksum
 * strings. Even version_code and size are kept as text. It implements Serializable and has no
 * logic beyond toString.
 */
package com.melsavio.phoenixonelauncher.store.bean;

import java.io.Serializable;

public class RecommendAppInfo implements Serializable {

    public String name;
    public String app_id;
    public String version_code;
    public String category;
    public String version_name;
    public String logo_url;
    public String target_path;
    public String download_url;
    public String size;
    public String apk_md5;
    public String rsa_md5;
    public String os_version;

    @Override
    public String toString() {
        return "RecommendAppInfo{" +
                "name='" + name + '\'' +
                ", app_id='" + app_id + '\'' +
                ", os_version='" + os_version + '\'' +
                ", version_code='" + version_code + '\'' +
                ", category='" + category + '\'' +
                ", version_name='" + version_name + '\'' +
                ", apk_md5='" + apk_md5 + '\'' +
                ", rsa_md5='" + rsa_md5 + '\'' +
                ", logo_url='" + logo_url + '\'' +
                ", download_url='" + download_url + '\'' +
                ", target_path='" + target_path + '\'' +
                ", size='" + size + '\'' +
                '}';
    }
}

/*
 * Empty class: declares no fields, constructors or methods.
 */
package com.yanzhenjie.andserver.http.model;

public class FileUploadProgress {
}

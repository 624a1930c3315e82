/*
 * Pairs a File with a parent path string in two public fields, with no checks of its own.
 */
package com.mm.switchphone.modules.transmit.model;

import java.io.File;

public class StorageFile {
    public File file;
    public String parentPath;
}

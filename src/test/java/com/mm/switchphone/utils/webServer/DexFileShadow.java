package com.mm.switchphone.utils.webServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import dalvik.system.DexFile;

/**
 * Robolectric host: the app has no dex, so AndServer's ComponentRegister scan of the APK's dex
 * entries reads the app's compiled register classes from the class path instead.
 */
@Implements(DexFile.class)
public class DexFileShadow {
    private static final String PACKAGE = "com.mm.switchphone.andserver.processor.generator";

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        List<String> names = new ArrayList<>();
        File dir = new File(DexFileShadow.class.getClassLoader().getResource(PACKAGE.replace('.', '/')).toURI());
        for (String file : dir.list()) {
            names.add(PACKAGE + "." + file.replace(".class", ""));
        }
        return Collections.enumeration(names);
    }
}

package com.mm.switchphone;

import androidx.databinding.BindingBuildInfo;

/** This is a dummy class to trigger generation of data binding classes */
@BindingBuildInfo
public class DataBindingTriggerClass {
}

package com.zalveno.appbase.prj.update.protocol;

public class CheckUpdate {
}

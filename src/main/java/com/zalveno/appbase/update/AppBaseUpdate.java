package com.zalveno.appbase.update;

public class AppBaseUpdate {
}

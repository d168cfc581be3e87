package com.zalveno.appbase.update;

public interface IUpdateModel {
}

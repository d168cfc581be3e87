package com.zalveno.qdguanghan;

public class Config {
}

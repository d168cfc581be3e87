/*
 * Declares an empty final class with no fields or methods.
 */
package com.zalveno.download.service;

public final class ServiceStubE {
}

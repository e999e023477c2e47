/*
 * Stand-in for FlycoTabLayout's tab entry type, whose support-library build no registry serves.
 * The app only keeps a list of them.
 */
package com.flyco.tablayout.listener;

/**
 * This is empty, while FlycoTabLayout's interface declares getters for the tab title and its
 * icons.
 */
public interface CustomTabEntity {
}

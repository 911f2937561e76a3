/*
 * Ends the startup chain without calling next(): it starts the game activity from the context held
 * in CoreBridge, then finishes the startup activity.
 */
package com.taxicode.ax;

import android.content.Intent;

import com.taxicode.CoreBridge;
import com.teldania.api.DasActivity;

import org.cocos2dx.cpp.AppActivity;

/**
 * The last startup step: enters the game.
 */
public class EnterGameStep implements StartupStep {
    @Override
    public void process(DasActivity activity) {
        activity.startActivity(new Intent(CoreBridge.CONTEXT, AppActivity.class));
        activity.finish();
    }
}

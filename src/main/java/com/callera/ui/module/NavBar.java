package com.callera.ui.module;

//导航栏
public class NavBar {
}

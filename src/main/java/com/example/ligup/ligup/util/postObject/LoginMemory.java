package com.example.ligup.ligup.util.postObject;

public class LoginMemory {

}

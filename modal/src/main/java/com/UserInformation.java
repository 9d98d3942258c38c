package com;

/** The user's details, held by Global; no dialog reads any yet. */
public class UserInformation {
}

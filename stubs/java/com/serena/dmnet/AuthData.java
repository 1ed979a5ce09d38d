/*
 * Stand-in for the server's client library, written from the project's callers
 * in src/ (session/BaseSession), not from the maker's library.
 */
package com.serena.dmnet;

/**
 * Authentication data sent with a command line.
 */
public class AuthData {
}

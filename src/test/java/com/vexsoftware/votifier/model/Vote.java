package com.vexsoftware.votifier.model;

/** Test stand-in for the external Votifier plugin's vote. */
public record Vote(String getUsername, String getServiceName) {
}

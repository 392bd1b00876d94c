package com.teltevio.desktop.services;

/**
 * Registered as a singleton in DesktopServicesConfig so the container can hand it out. Nothing in
 * the program calls a member of it, so it has none beyond the constructor the container uses.
 */
public class ImportExportDatabaseService
{
    public ImportExportDatabaseService()
    {
    }
}

package com.lordatro.news.module.setup;

/**
 * The first choice of teams, made before any favorite exists; ManageTeamsActivity is that screen.
 */
public class FirstTimeSettingsActivity extends ManageTeamsActivity {
}

/*
 * Stand-in for the Answers sign-up event.
 */
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {
}

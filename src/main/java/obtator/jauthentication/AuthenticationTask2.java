/*
 * Shows a security-code challenge for a login message on the dialog window and passes the user's
 * answer back through the callbacks. run hands doAuthenticate to AuthDialogs.runOnWindow.
 * doAuthenticate derives challenge and token flags from the message name and the session's token
 * data, configures a SecurityCodeRequest, and shows the challenge dialog with onResponse as its
 * result handler. onResponse turns the dialog result into one of five outcomes: a cancel, a
 * session-protocol notification, a retry with cleared message fields, a request for a new code, or
 * a reply carrying the entered code. Every callback.onMessage call here comes right after
 * secondaryCallback.resume, and several conditions apply only when
 * AuthMessageBase.getProtocolFlags is nonzero.
 */
package obtator.jauthentication;

import obtator.jclient.login.LoginHelper;
import obtator.jutils.StringUtils;

class AuthenticationTask2 implements Runnable {
   /**
    * Passed unchanged to every callback and to notifySessionProtocol, so each outgoing message and
    * retry is tied to the same request.
    */
   private final int requestId;
   private final AuthCallback callback;
   private final AuthenticationSession session;
   private final AuthCallback2 secondaryCallback;
   private final AuthContext2 context;
   /**
    * Package-visible and mutable through its fields: its name and message fill the request, and
    * onResponse clears four of its fields before a retry.
    */
   final AuthMessage2 loginMessage;

   /**
    * True when AuthDialogs judges the context a read-only account; the result becomes the
    * request's primary setting.
    */
   private boolean isReady() {
      return AuthDialogs.isReadOnlyAccount(this.context);
   }

   public AuthenticationTask2(final AuthMessage2 loginMessage, final int requestId,
       final AuthenticationSession session, final AuthCallback callback,
       final AuthCallback2 secondaryCallback, final AuthContext2 context) {
      this.loginMessage = loginMessage;
      this.requestId = requestId;
      this.session = session;
      this.callback = callback;
      this.secondaryCallback = secondaryCallback;
      this.context = context;
   }

   @Override
   public void run() {
      try {
         // Any Exception thrown while handing the work to the window is logged here rather than
         // propagated to the thread running this task.
         AuthDialogs.runOnWindow(this::doAuthenticate);
      } catch (final Exception ex) {
         AuthMessage2.logger.error(ex);
      }
   }

   private void doAuthenticate() {
      // Read once per call; a nonzero value turns on the length, token-type and limit checks
      // below, and zero skips most of them.
      final int flag = AuthMessageBase.getProtocolFlags();
      try {
         // 1 when the stored name is a six-character code
         int nameState;
         l1: {
            l2: {
               l3: {
                  Exception pending;
                  try {
                     // With nonzero flags the name yields 1 only if normalizing it and removing
                     // every space leaves exactly six characters. For example, if normalize keeps
                     // "123 456" as is, removing the space gives length 6 and the result is 1,
                     // while "12345" gives 5 and falls to 0. An empty name skips normalization and
                     // also gives 0. With zero flags any non-empty name gives 1.
                     nameState = StringUtils.isNotEmpty(this.loginMessage.name) ? 1 : 0;
                     if (flag == 0) {
                        break l3;
                     }
                     try {
                        if (nameState != 0) {
                           nameState = StringUtils.normalize(this.loginMessage.name).replaceAll(" ", "").length();
                           break l3;
                        }
                        break l2;
                     } catch (Exception caught) {
                        pending = caught;
                     }
                  } catch (Exception caught) {
                     try {
                        throw passThrough(caught);
                     } catch (Exception inner) {
                        pending = inner;
                     }
                  }
                  throw passThrough(pending);
               }
               Exception pending;
               try {
                  if (flag == 0) {
                     break l1;
                  }
                  try {
                     if (nameState == 6) {
                        nameState = 1;
                        break l1;
                     }
                     break l2;
                  } catch (Exception caught) {
                     pending = caught;
                  }
               } catch (Exception caught) {
                  try {
                     throw passThrough(caught);
                  } catch (Exception inner) {
                     pending = inner;
                  }
               }
               throw passThrough(pending);
            }
            nameState = 0;
         }
         int sixDigitName = nameState;
         int softTokenState;
         l4: {
            Exception pending;
            try {
               // With nonzero flags the raw soft token length is reduced to a 0/1 flag that is 1
               // only for length exactly 2; for example, length 6 gives 0.
               softTokenState = this.session.getSoftTokenLength();
               if (flag == 0) {
                  break l4;
               }
               try {
                  softTokenState = softTokenState == 2 ? 1 : 0;
                  break l4;
               } catch (Exception caught) {
                  pending = caught;
               }
            } catch (Exception caught) {
               try {
                  throw passThrough(caught);
               } catch (Exception inner) {
                  pending = inner;
               }
            }
            throw passThrough(pending);
         }
         int softTokenLen2 = softTokenState;
         int challengeState;
         l5: {
            l6: {
               Exception pending;
               l7: {
                  Exception caught;
                  try {
                     // challenge is 1 when either the six-character name flag or the length-2 soft
                     // token flag is set. An empty name with a length-2 token gives 1, and
                     // "654321" with a length-6 token gives 1. An empty name with a length-6 token
                     // gives 0.
                     challengeState = sixDigitName;
                     if (flag == 0) {
                        break l5;
                     }
                     try {
                        if (challengeState == 0) {
                           try {
                              challengeState = softTokenLen2;
                              if (flag != 0) {
                                 if (challengeState != 0) {
                                    break l6;
                                 }
                                 challengeState = 0;
                              }
                              break l5;
                           } catch (Exception inner) {
                              pending = inner;
                              break l7;
                           }
                        }
                        break l6;
                     } catch (Exception inner) {
                        caught = inner;
                     }
                  } catch (Exception inner) {
                     try {
                        throw passThrough(inner);
                     } catch (Exception outer) {
                        caught = outer;
                     }
                  }
                  try {
                     throw passThrough(caught);
                  } catch (Exception inner) {
                     pending = inner;
                  }
               }
               throw passThrough(pending);
            }
            challengeState = 1;
         }
         int challenge = challengeState;
         int fiveSoftState;
         l8: {
            l9: {
               try {
                  // Both branches end by matching the session's token type and sub-type length
                  // against TYPE_FIVE_SOFT; the soft-token flag only decides whether
                  // LoginHelper.ensureInitialized runs before that match.
                  fiveSoftState = softTokenLen2;
                  if (flag == 0) {
                     break l8;
                  }
                  if (fiveSoftState == 0) {
                     break l9;
                  }
               } catch (Exception pending) {
                  throw passThrough(pending);
               }
               LoginHelper.ensureInitialized();
            }
            fiveSoftState = AuthToken.TYPE_FIVE_SOFT.matches(this.session.getTokenType(), this.session.getTokenSubTypeLength()) ? 1 : 0;
         }
         int fiveSoft = fiveSoftState;
         int fiveSubtypeFour = AuthToken.TYPE_FIVE_SUBTYPE_FOUR.matches(this.session.getTokenType(), this.session.getTokenSubTypeLength()) ? 1 : 0;
         SecurityCodeRequest request;
         int autoSendState;
         l10: {
            l11: {
               try {
                  // Dismissible when the session has only a soft token; the login message's text
                  // becomes the subtitle and its name becomes the message.
                  request = new SecurityCodeRequest().setPrimary(this.isReady()).setDismissible(this.session.hasSoftTokenOnly()).setOptions(this.session.getAuthConfigs()).setSubtitle(this.loginMessage.message).setMessage(this.loginMessage.name);
                  // Auto-send ends up true only when the white-label check, fiveSoft and
                  // fiveSubtypeFour are all false. The first true one jumps out and sets it to 0.
                  // For example, all three false reach the assignment to 1, and fiveSoft true
                  // gives false.
                  autoSendState = LoginHelper.isInstall4jWhiteLabeled2() ? 1 : 0;
                  if (flag != 0) {
                     if (autoSendState != 0) {
                        break l11;
                     }
                     autoSendState = fiveSoft;
                  }
               } catch (Exception pending) {
                  throw passThrough(pending);
               }
               try {
                  if (flag != 0) {
                     if (autoSendState != 0) {
                        break l11;
                     }
                     autoSendState = fiveSubtypeFour;
                  }
               } catch (Exception pending) {
                  throw passThrough(pending);
               }
               try {
                  if (flag == 0) {
                     break l10;
                  }
                  if (autoSendState == 0) {
                     autoSendState = 1;
                     break l10;
                  }
               } catch (Exception pending) {
                  throw passThrough(pending);
               }
            }
            autoSendState = 0;
         }
         SecurityCodeRequest configured = request.setAutoSend(autoSendState != 0);
         l12: {
            l13: {
               Exception pending;
               try {
                  if (flag == 0) {
                     break l13;
                  }
                  try {
                     // A five-soft token gets max attempts, resend limit and code length all set
                     // to 4. Other tokens skip all three setters, and with zero flags only the
                     // code length is set.
                     if (fiveSoft != 0) {
                        configured.setMaxAttempts(4);
                        configured.setResendLimit(4);
                        break l13;
                     }
                     break l12;
                  } catch (Exception caught) {
                     pending = caught;
                  }
               } catch (Exception caught) {
                  try {
                     throw passThrough(caught);
                  } catch (Exception inner) {
                     pending = inner;
                  }
               }
               throw passThrough(pending);
            }
            configured.setCodeLength(4);
         }
         // The challenge dialog is built from the request, the SMS flag, challenge and
         // fiveSubtypeFour; showAuthDialog shows it for loginMessage and later calls onResponse.
         AuthDialogs.showAuthDialog(AuthDialogs.showChallengeDialog(configured, this.loginMessage.dsaViaSms, challenge != 0, fiveSubtypeFour != 0), this.loginMessage, this::onResponse);
      } catch (Exception e) {
         AuthMessage2.logger.error(e);
      }
   }

   /**
    * The first matching check decides the outcome, tested in this order: a null or flag-E result,
    * then isFlagG, then hasSoftTokenVersion, then isFlagH. Only a result that passes all of them
    * is sent as a coded reply.
    */
   private void onResponse(final AuthRequest result, final AuthMessage sent) {
      final int flag = AuthMessageBase.getProtocolFlags();
      AuthRequest current = result;
      boolean state;
      l1: {
         l2: {
            if (flag != 0) {
               // A null result calls onCancel. With isFlagE, isFlagF returns silently with no
               // callback, and without isFlagF it calls onCancel. A result without isFlagE
               // continues to the isFlagG check.
               if (current != null) {
                  state = result.isFlagE();
                  if (flag == 0) {
                     break l1;
                  }
                  if (!state) {
                     break l2;
                  }
               }
               current = result;
            }
            l3: {
               if (flag != 0) {
                  if (current == null) {
                     break l3;
                  }
                  current = result;
               }
               if (current.isFlagF()) {
                  return;
               }
            }
            this.callback.onCancel();
            if (flag != 0) {
               return;
            }
         }
         // isFlagG hands the whole session to AuthenticationHandler.notifySessionProtocol and ends
         // this handler.
         state = result.isFlagG();
      }
      if (flag != 0) {
         if (state) {
            AuthenticationHandler.notifySessionProtocol(this.context, this.session, this.callback, this.secondaryCallback, this.requestId);
            if (flag != 0) {
               return;
            }
         }
         state = result.hasSoftTokenVersion();
      }
      AuthRequest answer;
      l4: {
         if (flag != 0) {
            if (state) {
               // A result with a soft token version clears the SMS flag, message, name and FIDO
               // flag on the shared login message before asking the callback to retry.
               this.loginMessage.dsaViaSms = false;
               this.loginMessage.message = null;
               this.loginMessage.name = null;
               this.loginMessage.fido = false;
               this.callback.onRetry(this.requestId);
               if (flag != 0) {
                  return;
               }
            }
            answer = result;
            if (flag == 0) {
               break l4;
            }
            // isFlagH is checked only after the soft token version check, and it asks for a new
            // code instead of replying.
            state = answer.isFlagH();
         }
         if (state) {
            this.onRequestNewCode();
            if (flag != 0) {
               return;
            }
         }
         answer = result;
      }
      // The log line masks the code, and with nonzero flags a null code is replaced by "" so the
      // reply never carries null.
      String code = answer.getName();
      AuthMessage2.logger.info("Response: ***");
      String text = code;
      if (flag != 0) {
         if (text == null) {
            text = "";
            code = text;
         }
      } else {
         code = text;
      }
      // A type-3 message carries the response; secondaryCallback is resumed before the callback
      // receives it.
      final AuthMessage2 reply = new AuthMessage2(3);
      reply.setResponse(code);
      this.secondaryCallback.resume();
      this.callback.onMessage(this.requestId, reply);
   }

   /**
    * Sends a type-1 message carrying the session's sub-type string, resuming secondaryCallback
    * first as the reply path does.
    */
   private void onRequestNewCode() {
      this.secondaryCallback.resume();
      final AuthMessage2 authMessage = new AuthMessage2(1, this.session.buildSubTypeString());
      this.callback.onMessage(this.requestId, authMessage);
   }

   /**
    * Returns its argument, so throw passThrough(e) rethrows e unchanged. The nested catch blocks
    * above only move the same exception into a variable before rethrowing it, and doAuthenticate's
    * outer catch logs it.
    */
   private static Exception passThrough(final Exception t) {
      return t;
   }
}

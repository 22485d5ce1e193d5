package server;

/**
 * An error answer of the stand-in server: {"status":"error","code":code,"error":message}.
 * Codes the app knows: 1 wrong login, 7 unknown token, 8 e-mail taken, 9 bad guest hash,
 * 11 registered user exists; 666 server fault. Also 2: a field is missing or malformed,
 * 4: no such call.
 */
class ApiError extends RuntimeException {
    final int code;

    ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}

/*
 * Turns byte arrays into small stack-machine programs and turns such programs back into bytes.
 * encodeWords writes a mode header, then handles each 4-byte word from last to first. For each
 * word it builds a random expression from one of two plans, runs it with execute to learn its
 * value, and sets the plan's operand so that a final ADD yields the word. decode reads the header
 * and runs the whole program with execute, which leaves one result per word on the stack. It then
 * pops those results into bytes and trims any padding. One shared SecureRandom picks the plans,
 * the random operator codes and the tag bits.
 */
package com.tellenix.lm.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Stack;

import javax.crypto.SecretKey;

@SuppressWarnings("serial")
public final class TokenCipher {

    /**
     * Carries no message. It is thrown for an unknown header, a token code with no Token, or a
     * program that leaves nothing on the stack.
     */
    public static final class DecodeException extends RuntimeException {}

    /**
     * Mode 2 means the input length was a multiple of 4. Mode 3 means a second header byte
     * follows, holding the pad count.
     */
    private static final Word MODE_NO_PADDING = new Word(2L);
    private static final Word MODE_PADDED = new Word(3L);
    /**
     * IF tests for exactly TRUE, so any value other than -1, even a non-zero one, takes the ELSE
     * branch.
     */
    private static final Word TRUE = new Word(-1L);
    private static final Word FALSE = new Word(0L);
    
    interface Encoder {
        void setOperand(final Word word);
        void writeTo(final ByteArrayOutputStream byteArrayOutputStream) throws IOException;
    }
    
    interface Element {
        void writeTo(final ByteArrayOutputStream byteArrayOutputStream) throws IOException;
    }
    
    /**
     * Emits c c GT IF c c r c r ELSE c c r c r THEN operand ADD, where c is a constant and r is a
     * random operator. GT turns two constants into TRUE or FALSE, and each branch reduces four
     * constants to one value, so exactly one word is left before the ADD. This count relies on
     * writeWord emitting each constant as a single literal push.
     */
    static final class EncodingPlanA implements Encoder {
        
        private Element[] elements;
        
        public EncodingPlanA() {
            this.elements = new Element[18];
            this.elements[0] = new ConstantItem();
            this.elements[1] = new ConstantItem();
            this.elements[2] = new TokenWriter(TokenCipher.Token.TOK_GT);
            this.elements[3] = new TokenWriter(TokenCipher.Token.TOK_IF);
            this.elements[4] = new ConstantItem();
            this.elements[5] = new ConstantItem();
            this.elements[6] = new RandomByteWriter();
            this.elements[7] = new ConstantItem();
            this.elements[8] = new RandomByteWriter();
            this.elements[9] = new TokenWriter(TokenCipher.Token.TOK_ELSE);
            this.elements[10] = new ConstantItem();
            this.elements[11] = new ConstantItem();
            this.elements[12] = new RandomByteWriter();
            this.elements[13] = new ConstantItem();
            this.elements[14] = new RandomByteWriter();
            this.elements[15] = new TokenWriter(TokenCipher.Token.TOK_THEN);
            this.elements[16] = new ValueSlot();
            this.elements[17] = new AddOpWriter();
        }
        
        /**
         * Must be called between the two writeTo calls in encodeWords. Until then the slot holds
         * zero, so the first run yields the bare expression value plus zero.
         */
        @Override
        public final void setOperand(final Word word) {
            ((ValueSlot)this.elements[16]).setValue(word);
        }
        
        @Override
        public final void writeTo(final ByteArrayOutputStream byteArrayOutputStream) throws IOException {
            Element[] elements;
            // Constants and operator codes are fixed when the plan is built, and only the slot
            // changes between writes. The tag bits from writeTag do differ on each write, but
            // execute masks them off, so both writes evaluate the same expression.
            for (int length = (elements = this.elements).length, i = 0; i < length; ++i) {
                elements[i].writeTo(byteArrayOutputStream);
            }
        }
    }
    
    /**
     * Emits c c r c r operand ADD: the same straight-line arithmetic as one branch of plan A,
     * without the comparison.
     */
    static final class EncodingPlanB implements Encoder
    {
        private Element[] elements;
        
        public EncodingPlanB() {
            this.elements = new Element[7];
            this.elements[0] = new ConstantItem();
            this.elements[1] = new ConstantItem();
            this.elements[2] = new RandomByteWriter();
            this.elements[3] = new ConstantItem();
            this.elements[4] = new RandomByteWriter();
            this.elements[5] = new ValueSlot();
            this.elements[6] = new AddOpWriter();
        }
        
        @Override
        public final void setOperand(Word word) {
            ((ValueSlot)this.elements[5]).setValue(word);
        }
        
        @Override
        public final void writeTo(final ByteArrayOutputStream byteArrayOutputStream) throws IOException
        {
            Element[] elements;
            for (int length = (elements = this.elements).length, i = 0; i < length; ++i) {
                elements[i].writeTo(byteArrayOutputStream);
            }
        }
    }
    
    static final class TokenWriter implements Element
    {
        private final byte tokenCode;
        
        public TokenWriter(final Token token) {
            // The code is written raw, with no random tag bits, unlike the tokens written through
            // writeTag.
            this.tokenCode = token.getCode();
        }
        
        @Override
        public final void writeTo(final ByteArrayOutputStream byteArrayOutputStream) throws IOException {
            byteArrayOutputStream.write(this.tokenCode);
        }
    }
    
    static final class ConstantItem implements Element
    {
        private final Word constant;
        
        private ConstantItem() {
            // Drawn once at construction, so every write of this plan repeats the same constant.
            this.constant = Word.random();
        }
        
        @Override
        public final void writeTo(final ByteArrayOutputStream byteArrayOutputStream) throws IOException
        {
            KeyDeobfuscator.writeWord(this.constant, byteArrayOutputStream);
        }
    }
    
    static final class RandomByteWriter implements Element
    {
        private final byte randomByte;
        
        private RandomByteWriter() {
            // maxRandomCode is 8, so nextInt(9) picks one of ADD through MOD. These nine binary
            // operators are the only ones chosen; comparisons and control tokens never are.
            this.randomByte = (byte)TokenCipher.random.nextInt(Token.maxRandomCode() + 1);
        }
        
        @Override
        public final void writeTo(final ByteArrayOutputStream byteArrayOutputStream) throws IOException
        {
            writeTag(byteArrayOutputStream, this.randomByte);
        }
    }
    
    static final class ValueSlot implements Element
    {
        private Word value;
        
        private ValueSlot() {
            // Zero until setOperand is called, so the first run measures the expression alone.
            this.value = new Word(0L);
        }
        
        public final void setValue(final Word value)
        {
            this.value = value;
        }
        
        @Override
        public final void writeTo(final ByteArrayOutputStream byteArrayOutputStream) throws IOException
        {
            KeyDeobfuscator.writeWord(this.value, byteArrayOutputStream);
        }
    }
    
    static final class AddOpWriter implements Element
    {
        @Override
        public final void writeTo(final ByteArrayOutputStream byteArrayOutputStream) throws IOException
        {
            // Adds the operand to the expression value, leaving the target word on the stack.
            writeTag(byteArrayOutputStream, TokenCipher.Token.TOK_ADD.getCode());
        }
    }
    
    /**
     * execute maps a byte to a Token by position in getEnumConstants, so each code must equal its
     * ordinal. Reordering or inserting constants changes how every stored program decodes.
     */
    public enum Token
    {
        TOK_ADD(0), 
        TOK_SUB(1), 
        TOK_XOR(2), 
        TOK_MUL(3), 
        TOK_LSHIFT16(4), 
        TOK_RSHIFT16(5), 
        TOK_AND(6), 
        TOK_OR(7), 
        TOK_MOD(8), 
        TOK_IF(9), 
        TOK_THEN(10), 
        TOK_ELSE(11), 
        TOK_EQUAL(12), 
        TOK_LT(13), 
        TOK_GT(14), 
        /**
         * A literal's byte count is 19 minus its code: LITERAL32 (15) reads 4 bytes and LITERAL8
         * (18) reads 1.
         */
        TOK_LITERAL32(15), 
        TOK_LITERAL24(16), 
        TOK_LITERAL16(17), 
        TOK_LITERAL8(18);
        
        private int code;
        
        private Token(final int code) {
            this.code = code;
        }
        
        final byte getCode() {
            return (byte)this.code;
        }
        
        static byte maxRandomCode() {
            return (byte)TOK_MOD.code;
        }
    }
    
    private static SecureRandom random;
    
    static {
        random = null;
        try {
            // Class initialization fails with a RuntimeException if the SHA1PRNG algorithm is
            // unavailable.
            random = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    public static byte[] decode(final byte[] data) {
        final Stack<Word> stack = new Stack<Word>();
        final Word word = new Word(data, 0, 1);
        int startIndex = 0;
        Word word2 = null;
        if (word.equals(TokenCipher.MODE_NO_PADDING)) {
            startIndex = 1;
        }
        else if (word.equals(TokenCipher.MODE_PADDED)) {
            startIndex = 2;
            // Only in padded mode does the second header byte hold the pad count, so the program
            // starts one byte later.
            word2 = new Word(data, 1, 1);
        }
        else {
            throw new DecodeException();
        }
        execute(stack, data, startIndex, false);
        if (stack.empty()) {
            throw new DecodeException();
        }
        // Each word left on the stack becomes 4 bytes, e.g. three results give 12 bytes.
        final byte[] array = new byte[stack.size() << 2];
        for (int i = 0; i < array.length; i += 4) {
            // The first input word's expression was written last, so its result is on top and is
            // popped into offset 0. The words therefore come out in their original order.
            stack.pop().copyTo(array, i);
        }
        if (word.equals(TokenCipher.MODE_NO_PADDING)) {
            return array;
        }
        // Drops the pad bytes at the end, e.g. a 10-byte input was padded to 12 with a pad count
        // of 2, and 10 bytes come back.
        final byte[] array2 = new byte[array.length - (int)word2.longValue()];
        System.arraycopy(array, 0, array2, 0, array2.length);
        return array2;
    }
    
    // Runs the token program on the stack; while skipping, only IF/ELSE/THEN and literal lengths are honoured.
    private static void execute(final Stack<Word> stack, final byte[] array, final int n, final boolean b) {
        boolean skipping = false;
        for (int i = n; i < array.length; ++i) {
            Token token;
            try {
                // The 0x1F mask strips the three tag bits from writeTag. Five-bit values from 19
                // to 31 have no Token; the index error they raise becomes a DecodeException.
                token = Token.class.getEnumConstants()[array[i] & 0x1F];
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                throw new DecodeException();
            }
            switch (token) {
                case TOK_ADD:
                case TOK_SUB:
                case TOK_XOR:
                case TOK_MUL:
                case TOK_LSHIFT16:
                case TOK_RSHIFT16:
                case TOK_AND:
                case TOK_OR:
                case TOK_MOD:
                case TOK_EQUAL:
                case TOK_LT:
                case TOK_GT: {
                    // Inside a skipped branch, operators neither pop nor push.
                    if (skipping) {
                        continue;
                    }
                    // The first pop is the right-hand operand, so "a b SUB" leaves a minus b. Too
                    // few values on the stack raises EmptyStackException, not DecodeException.
                    final Word word = (Word)stack.pop();
                    Word word2 = (Word)stack.pop();
                    switch (token) {
                        case TOK_ADD: {
                            word2 = word2.add(word);
                            break;
                        }
                        case TOK_SUB: {
                            word2 = word2.subtract(word);
                            break;
                        }
                        case TOK_XOR: {
                            word2 = word2.xor(word);
                            break;
                        }
                        case TOK_MUL: {
                            word2 = word2.multiply(word);
                            break;
                        }
                        case TOK_LSHIFT16: {
                            word2 = word2.shiftLeft16(word);
                            break;
                        }
                        case TOK_RSHIFT16: {
                            word2 = word2.shiftRight16(word);
                            break;
                        }
                        case TOK_AND: {
                            word2 = word2.and(word);
                            break;
                        }
                        case TOK_OR: {
                            word2 = word2.or(word);
                            break;
                        }
                        case TOK_MOD: {
                            word2 = word2.mod(word);
                            break;
                        }
                        case TOK_EQUAL: {
                            word2 = (word2.equals(word) ? TokenCipher.TRUE : TokenCipher.FALSE);
                            break;
                        }
                        case TOK_LT: {
                            word2 = ((word2.compare(word) < 0) ? TokenCipher.TRUE : TokenCipher.FALSE);
                            break;
                        }
                        case TOK_GT: {
                            word2 = ((word2.compare(word) > 0) ? TokenCipher.TRUE : TokenCipher.FALSE);
                            break;
                        }
                        default: {
                            throw new RuntimeException("token handling error");
                        }
                    }
                    stack.push(word2);
                    continue;
                }
                case TOK_LITERAL32:
                case TOK_LITERAL24:
                case TOK_LITERAL16:
                case TOK_LITERAL8: {
                    // i moves past the literal's bytes even while skipping, so those bytes are
                    // never read as tokens.
                    final int n2 = 1 + Token.TOK_LITERAL8.getCode() - token.getCode();
                    final Word word3 = new Word(array, i + 1, n2);
                    i += n2;
                    if (skipping) {
                        continue;
                    }
                    stack.push(word3);
                    continue;
                }
                case TOK_IF: {
                    // IF always pops its condition. Anything other than exactly TRUE starts
                    // skipping until ELSE or THEN.
                    if (!stack.pop().equals(TokenCipher.TRUE)) {
                        skipping = true;
                        continue;
                    }
                    continue;
                }
                case TOK_ELSE: {
                    // ELSE flips the flag: a taken branch starts skipping, and a skipped one
                    // resumes.
                    if (skipping) {
                        skipping = false;
                        continue;
                    }
                    skipping = true;
                    continue;
                }
                case TOK_THEN: {
                    // A single flag is enough because the plans emit at most one IF...ELSE...THEN.
                    skipping = false;
                    continue;
                }
            }
        }
    }
    
    // Encodes each 4-byte word, last first, as a random expression whose result is that word.
    private static byte[] encodeWords(final byte[] array) throws IOException {
        final Stack<Word> stack = new Stack<Word>();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] array2;
        // Only a length that is not a multiple of 4 gets the padded header and zero fill.
        if (array.length % 4 != 0) {
            byteArrayOutputStream.write(TokenCipher.MODE_PADDED.toBytes(1));
            // Rounds up to the next multiple of 4, e.g. 10 becomes 12, giving a pad count of 2 in
            // the second header byte.
            final int n = (array.length + 3) / 4 << 2;
            byteArrayOutputStream.write(new Word(n - array.length).toBytes(1));
            array2 = new byte[n];
            System.arraycopy(array, 0, array2, 0, array.length);
        }
        else {
            byteArrayOutputStream.write(TokenCipher.MODE_NO_PADDING.toBytes(1));
            array2 = array;
        }
        // Words are encoded from last to first, so when decode pops, the first word comes off
        // first.
        for (int i = array2.length / 4 - 1; i >= 0; --i) {
            final Word word = new Word(array2, i << 2);
            final ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            final Encoder encoder = TokenCipher.random.nextBoolean() ? new EncodingPlanA() : new EncodingPlanB();
            encoder.writeTo(byteArrayOutputStream2);
            // This dry run pushes exactly one value, and the pop below removes it, so the shared
            // stack is empty again before the next word.
            execute(stack, byteArrayOutputStream2.toByteArray(), 0, false);
            final Word operand = stack.pop();
            byteArrayOutputStream2.reset();
            // Setting the operand to word minus value makes value plus operand equal the word. For
            // example, a word of 0x10 with an expression value of 0x30 gets an operand of 0x10 -
            // 0x30, and the final ADD gives back 0x10.
            encoder.setOperand(word.subtract(operand));
            encoder.writeTo(byteArrayOutputStream2);
            byteArrayOutputStream2.writeTo(byteArrayOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }
    
    public static byte[] encodeBytes(final byte[] array) throws IOException {
        return encodeWords(array);
    }
    
    public static byte[] encodeKey(final SecretKey secretKey) throws IOException {
        return encodeWords(secretKey.getEncoded());
    }
    
    // Writes a token code with random upper three bits.
    static void writeTag(final ByteArrayOutputStream byteArrayOutputStream, final byte b) {
        // nextInt(8) << 5 fills bits 5 to 7, and the token code sits below 32. For example, code 2
        // with a random 5 gives 0xA2, which execute masks back to 2.
        byteArrayOutputStream.write((byte)(TokenCipher.random.nextInt(8) << 5) + b);
    }
    
    /**
     * Low-bit masks of 24, 16 and 8 bits.
     */
    static final Word MASK24 = new Word(16777215L);
    static final Word MASK16 = new Word(65535L);
    static final Word MASK8 = new Word(255L);
}

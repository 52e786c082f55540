#!/usr/bin/env python3
# Stand-in for the service provider's servers (CommPortal, PPS, CDAP, password reset, analytics),
# written for this project's tests and start command. Not the provider's code.
# make_media.py: writes the small message files the stand-in serves (run once; output is kept in
# data/media): a 0.4 s 440 Hz voicemail WAV, a one-page fax PDF and a placeholder video MP4.
import math, os, struct, sys

NOTE = b"Stand-in message file from the project's provider stand-in (tests and start command)"
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", "media")
os.makedirs(out, exist_ok=True)

def wav(name, freq, seconds=0.4, rate=8000):
    frames = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate)))
                      for i in range(int(rate * seconds)))
    icmt = NOTE + b"\0"
    if len(icmt) % 2:
        icmt += b"\0"
    info = b"INFO" + b"ICMT" + struct.pack("<I", len(icmt)) + icmt
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate * 2, 2, 16)
    body = (b"WAVE" + b"fmt " + struct.pack("<I", len(fmt)) + fmt
            + b"LIST" + struct.pack("<I", len(info)) + info
            + b"data" + struct.pack("<I", len(frames)) + frames)
    with open(os.path.join(out, name), "wb") as f:
        f.write(b"RIFF" + struct.pack("<I", len(body)) + body)

def pdf(name, text):
    stream = ("BT /F1 24 Tf 72 720 Td (%s) Tj ET" % text).encode()
    objs = [b"<< /Type /Catalog /Pages 2 0 R >>",
            b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R "
            b"/Resources << /Font << /F1 5 0 R >> >> >>",
            b"<< /Length %d >>\nstream\n" % len(stream) + stream + b"\nendstream",
            b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    data = b"%PDF-1.4\n% " + NOTE + b"\n"
    offsets = []
    for i, o in enumerate(objs, 1):
        offsets.append(len(data))
        data += b"%d 0 obj\n" % i + o + b"\nendobj\n"
    xref = len(data)
    data += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
    data += b"".join(b"%010d 00000 n \n" % off for off in offsets)
    data += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)
    with open(os.path.join(out, name), "wb") as f:
        f.write(data)

def mp4(name):
    ftyp = b"isom" + struct.pack(">I", 512) + b"isomiso2mp41"
    free = NOTE
    with open(os.path.join(out, name), "wb") as f:
        f.write(struct.pack(">I", 8 + len(ftyp)) + b"ftyp" + ftyp)
        f.write(struct.pack(">I", 8 + len(free)) + b"free" + free)

wav("vm1.wav", 440)
wav("vm2.wav", 660)
pdf("fax1.pdf", "Test fax page 1")
mp4("video1.mp4")
print("wrote", sorted(os.listdir(out)))
